/*
 * Shows a telephone-service screen whose dial area opens the phone dialer with a fixed number
 * already filled in.
 */
package maxwin.com.busapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.maxwin.itravel_pd.R;

public class MainPageTelephoneVoiceSystem extends AppCompatActivity {
    LinearLayout dial;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page_telephone);
        dial = findViewById(R.id.dial);
        dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                call("08-0000000");
            }
        });
    }
    /**
     * ACTION_DIAL only opens the dialer for the user to confirm, so no call-placing permission is
     * needed. NEW_TASK lets the dialer start as its own task.
     */
    private void call(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


}
