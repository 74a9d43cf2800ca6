/*
 * Measures background loudness by sampling an IVolumeSetter's current volume every millisecond on
 * a Timer thread. It then sets the setter's threshold to three times the average and cancels the
 * timer. doInBackground only schedules the timer and returns at once.
 */
package com.Renrivo.android.FTL.next;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StrangeMinVolumeTask extends AsyncTask<Void, Void, Void> {

  public interface IVolumeSetter {
    int getCurrentVolume();
    void setMinvolume(int minvolume);
  }

  private IVolumeSetter iVolumeSetter;
  private List<Integer> values;
  private int index;

  public StrangeMinVolumeTask(IVolumeSetter iVolumeSetter) {
    this.iVolumeSetter = iVolumeSetter;
  }

  @Override
  protected Void doInBackground(Void... params) {
    values = new ArrayList<>();
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        int volume = iVolumeSetter.getCurrentVolume();
        values.add(volume);
        index++;

        // Runs after 2001 samples; for example, an average of 500 gives a threshold of 1500, and
        // the integer division drops the remainder before the multiplication by three.
        if (index > 2000) {
          int min = 0;
          for (int i = 0; i < values.size(); i++) {
            min += values.get(i);
          }
          min = (min / values.size()) * 3;

          iVolumeSetter.setMinvolume(min);
          timer.cancel();
        }
      }
    }, 0, 1);

    return null;
  }
}
