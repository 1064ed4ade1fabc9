package maxwin.com.busapp.specificUtil.keyBoard;

import android.view.View;

/**
 * Receives the clicks of the on-screen route number keyboard. v is the key that was pressed.
 */
public interface KeyBoardViewInterface {
    void keyboardClicked(View v);
}
