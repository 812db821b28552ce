/*
 * Gives InputChoiceActivity spacing as multiples of width and centers a position by subtracting
 * half the width or span; for example, width 100 gives padding 350 and item step 600.
 */
package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.InputChoiceActivity;

public class mInputChoiceActivity extends InputChoiceActivity {

    @Override
    protected int paddingFor(int width) {
        return width * 3 + width / 2;
    }

    @Override
    protected int itemStep(int width) {
        return width * 6;
    }

    @Override
    protected int centerOffsetInSpan(float position, int span, int width) {
        return (int) (position - width / 2);
    }

    @Override
    protected int centerOffset(float position, int span) {
        return (int) (position - span / 2);
    }
}
