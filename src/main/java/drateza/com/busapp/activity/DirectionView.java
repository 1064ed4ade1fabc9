/*
 * A list row view that inflates the direction_view layout into itself and exposes its icon,
 * description, click-me label and button as public fields that callers style directly. setData
 * fills the row from a route step and setLocationDescription fills it from a plain address; both
 * hide the button.
 */
package drateza.com.busapp.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.Network.direction_protocol.StepData;

public class DirectionView extends RelativeLayout {

    public ImageView directionVehicle;
    public TextView directionDescription;
    public TextView click_me;
    public Button button;

    public DirectionView(Context context) {
        super(context);
        init();
    }

    public DirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DirectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    /**
     * Every constructor calls this, so the child fields are set whether the view is built in code
     * or from XML.
     */
    private void init() {
        inflate(getContext(), R.layout.direction_view, this);
        directionVehicle = (ImageView) findViewById(R.id.directionVehicle);
        directionDescription = (TextView) findViewById(R.id.directionDescription);
        button = (Button)findViewById(R.id.button);
        click_me = (TextView) findViewById(R.id.click_me);
    }

    /**
     * Hiding uses GONE, so the label takes no space.
     */
    public void click_me_visable(boolean visible){
        if(visible){
            click_me.setVisibility(VISIBLE);
        } else {
            click_me.setVisibility(GONE);
        }
    }

    public void setData(StepData stepData) {
        // The step fills in the icon itself.
        stepData.travelModeImage(getContext(), directionVehicle);
        button.setVisibility(GONE);
        directionDescription.setText(stepData.stepDescription());
    }

    public void setLocationDescription(String d) {
        button.setVisibility(GONE);
        directionDescription.setText(d);
    }
}
