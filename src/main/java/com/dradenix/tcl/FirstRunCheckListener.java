/*
 * Copies the consent checkbox state into the splash's agreedToTerms, which decides whether OK
 * clears the first-run flag.
 */
package com.dradenix.tcl;

import android.widget.CompoundButton;

class FirstRunCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final CSplashScreen screen;


    FirstRunCheckListener( CSplashScreen screen )
    {
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        screen.agreedToTerms = isChecked;
    }
}
