/*
 * AsyncTask without parameters or result whose background step just returns null.
 */
package com.selsanex.async;

import android.os.AsyncTask;

public class ReadTask extends AsyncTask<Void, Void, Void> {

  @Override
  protected Void doInBackground(Void... params) {
    
    return null;
  }

}
