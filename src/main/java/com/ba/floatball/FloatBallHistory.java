/*
 * Keeps at most one float-ball manager in a lazily created process-wide singleton, so a later init
 * can hide the previous ball before replacing it and show or hide calls reach the manager
 * registered last.
 */
package com.ba.floatball;

import com.ba.floatballlib.FloatBallManager;

import java.util.ArrayList;
import java.util.List;

public class FloatBallHistory {

    List<FloatBallManager> floatBallManagers = new ArrayList<FloatBallManager>();
    static FloatBallHistory instance;

    public static FloatBallHistory getInstance() {
        if (instance == null) {
            instance = new FloatBallHistory();
        }
        return instance;
    }

    /**
     * Clearing before adding keeps the list at one entry, so show and hide act only on index 0.
     */
    public void set(FloatBallManager mFloatballManager) {
        floatBallManagers.clear();
        floatBallManagers.add(mFloatballManager);
    }

    public boolean isInit(){
        return floatBallManagers.size() > 0;
    }

    public void show() {
        if(floatBallManagers.size() > 0){
            floatBallManagers.get(0).show();
        }
    }

    public void hide() {
        if(floatBallManagers.size() > 0){
            floatBallManagers.get(0).hide();
        }
    }
}
