/*
 * A LinearLayoutManager that adds nothing and passes its three constructor arguments straight
 * through.
 */
package com.nathnetwork.orplayer.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ORPlayerLinearLayoutManager extends LinearLayoutManager {

    public ORPlayerLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
