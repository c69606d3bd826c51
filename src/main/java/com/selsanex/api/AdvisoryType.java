/*
 * Maps each content advisory category to a string resource, and toString looks up the localized
 * label through the application context each time it is called.
 */
package com.selsanex.api;

import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;

public enum  AdvisoryType {

    OFFENSIVE_LANGUAGE(R.string.coarse_language),
    GRAPHIC_VIOLENCE(R.string.graphic_violence),
    SEXUAL_CONTENT(R.string.sexual_content),
    FRIGHTENING_SCENES(R.string.frightening_scenes),
    OTHER(R.string.other);

    private int resId;

    AdvisoryType(int resId){
        this.resId = resId;
    }

    @Override
    public String toString(){
        return ApplicationManager.getInstance().getContext().getString(resId);
    }
}
