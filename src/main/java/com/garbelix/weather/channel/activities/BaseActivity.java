/*
 * Base activity that applies LocaleHelper's locale at attach time and on each configuration
 * change, and hides the soft keyboard when a tap lands outside a focused EditText. It also passes
 * activity results to every attached support fragment and routes the back key through finishOnce,
 * so finish runs at most once until onStop clears the flag. A static field holds the instance most
 * recently created or resumed, and the Volley and weather listener callbacks are empty for
 * subclasses to override.
 */
package com.garbelix.weather.channel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbelix.weather.channel.network.RequestType;
import com.garbelix.weather.channel.network.WeatherListener;
import com.garbelix.weather.channel.util.LocaleHelper;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, WeatherListener{

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateLocale(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatching because the touch itself may move focus; the keyboard
        // check applies only when the view focused before this touch was an EditText.
        View previousFocus=getCurrentFocus();
        boolean handled=super.dispatchTouchEvent(ev);

        //click on empty space or click on any other view to close keyboard:
        if (previousFocus instanceof EditText && getCurrentFocus() != null) {
            View focusedView = getCurrentFocus();

            int screenCoords[] = new int[2];
            focusedView.getLocationOnScreen(screenCoords);
            // Raw screen coordinates are shifted into the focused view's parent coordinates so
            // they can be compared with getLeft and getRight: raw X 500, on-screen left 100 and
            // getLeft 20 give x = 420, outside a view whose getRight is 300.
            float x = ev.getRawX() + focusedView.getLeft() - screenCoords[0];
            float y = ev.getRawY() + focusedView.getTop() - screenCoords[1];


            if (ev.getAction() == MotionEvent.ACTION_UP && (x < focusedView.getLeft() || x >= focusedView.getRight()
                    || y < focusedView.getTop() || y > focusedView.getBottom()) ) {
                // Any exception from the service or window focus lookup is swallowed, so the
                // keyboard may stay open but the touch result is still returned.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    //do nothing is ok:
                }
            }
        }
        return handled;
    }

    private static BaseActivity currentInstance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass gets null, so the support fragment manager has no saved state to restore
        // fragments from on recreation.
        super.onCreate(null);

        // onResume sets this as well, so getCurrentInstance follows whichever BaseActivity came to
        // the front most recently.
        currentInstance = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The result goes to every non-null fragment, whether or not it made the request; an
            // exception in any fragment ends the loop silently, and super is still called
            // afterwards.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fr : fragments) {
                if (fr != null)
                    fr.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            //do nothing
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        currentInstance = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag on stop lets finishOnce finish again if the activity comes back to the
        // foreground.
        finished = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Every key except back gets the default handling; back skips super and finishes through
        // finishOnce.
        if(!(KeyEvent.KEYCODE_BACK == keyCode)){
            return super.onKeyDown(keyCode, event);
        }else{
            finishOnce();
            return false;
        }
    }

    public static BaseActivity getCurrentInstance() {
        return currentInstance;
    }

    /**
     * These three callbacks do nothing here; subclasses override the ones they need.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onWeatherError(RequestType requestType, int errorCode, String msg) {

    }

    @Override
    public void onWeatherSuccess(RequestType requestType, String data, String url) {

    }

    private boolean finished = false;
    /**
     * While the flag is set, later calls do nothing until onStop clears it; synchronized keeps two
     * callers from both seeing it unset.
     */
    protected synchronized void finishOnce() {
        if(!finished) {
            finished = true;
            super.finish();
        }
    }

    public Context getActivityContext(){
        return this;
    }
}
