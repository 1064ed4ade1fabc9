/*
 * An activity that adds no fields or methods to AppCompatActivity.
 */
package drateza.com.busapp.activity;

import androidx.appcompat.app.AppCompatActivity;

public class DirectionPlaceSearchActivity extends AppCompatActivity {

}
