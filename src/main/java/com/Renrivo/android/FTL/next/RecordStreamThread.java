/*
 * Records mono 16-bit audio from the microphone at 44100 Hz on its own thread and estimates the
 * pitch of each buffer from how often the signal crosses a plus/minus amplitude threshold. It then
 * reports left-side, right-side or failed events to the listener. The loudest sample of each
 * buffer is exposed through getCurrentVolume, so a StrangeMinVolumeTask can measure it and write
 * back the threshold through setMinvolume. onPause and onResume toggle the work without releasing
 * the recorder, and interrupt ends the loop, after which the recorder is stopped and released.
 */
package com.Renrivo.android.FTL.next;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.Renrivo.android.FTL.FTL_EVENT;

public class RecordStreamThread extends Thread implements StrangeMinVolumeTask.IVolumeSetter {

  /**
   * Cleared only by interrupt; volatile so the recording thread sees the change at its next loop
   * check.
   */
  private volatile boolean running = true;
  private volatile boolean paused  = false;
  /**
   * Amplitude threshold whose positive and negative values define a crossing; replaced by
   * setMinvolume.
   */
  private int minVolume = 1500;
  private int volume = 1500;
  private OnFTLEventListener eventListener;
  /**
   * Time of the last left or right event; every event is held back for 2000 ms after it.
   */
  private long lastGoal;
  /**
   * Frequency of the previous buffer; a failed event needs both this and the current frequency to
   * be nonzero.
   */
  private int lastFrequency;
  private long lastFrequencyFailedCallback;

  public RecordStreamThread(OnFTLEventListener eventListener) {
    this.eventListener = eventListener;
  }

  public boolean isPaused() {
    return paused;
  }

  public void onPause() {
    paused = true;
  }

  public void onResume() {
    paused = false;
  }

  @Override
  public void run() {
    final int SAMPLE_RATE = 44100;
    final int CHANNEL_MODE = AudioFormat.CHANNEL_IN_MONO;
    final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_MODE, ENCODING);

    final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_MODE, ENCODING, BUFFER_SIZE);
    final short[] buffer = new short[BUFFER_SIZE];

    while (running) {
      // While paused the recorder keeps running; the loop only sleeps in 500 ms steps and reads
      // nothing.
      if (paused) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        continue;
      }

      if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
        // Recording starts on the first unpaused pass, and continue re-checks running and paused
        // before the first read.
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
          audioRecord.startRecording();
          continue;
        }

        int max = 0;
        int last = 0;
        int numTransitions = 0;
        int startBuffer = 0;
        int dataEnd = 0;
        // If read returns one sample or fewer, or an error code, neither loop runs, so max and
        // numTransitions stay 0 and the frequency works out to 0.
        int numRead2 = audioRecord.read(buffer, 0, BUFFER_SIZE);
        // count threshold crossings and remember the range of samples they span
        for (int i = 0; i < numRead2 - 1; i++) {
          // A crossing is a step from above -minVolume to at or below it, or from below minVolume
          // to at or above it, so one full wave past both thresholds counts twice.
          if (buffer[i] > (minVolume * -1) && buffer[i+1] <= (minVolume * -1)) {
            numTransitions++;
            if( startBuffer == 0 ) {
              dataEnd = i;
              startBuffer = i;
            }
            else
              dataEnd = i;
          }
          if (buffer[i] < minVolume && buffer[i+1] >= minVolume) {
            numTransitions++;
            if( startBuffer == 0 ) {
              dataEnd = i;
              startBuffer = i;
            }
            else
              dataEnd = i;
          }
        }
        for (int i = 0; i < numRead2-1; i++) {
          last = Math.abs(buffer[i]);
          if (max < last) {
            max = last;
          }
        }

        // With no crossings or only one, span is 0 and is clamped to 1 so the division cannot
        // fail; one crossing then gives 44100 * 1 / 2 = 22050.
        int span = dataEnd-startBuffer;
        if (span < 1)
          span = 1;
        volume = max;
        // Example: with a span of 441 samples and 20 transitions, frequency = (44100 * 20) / (2 * 441) =
        // 1000. The multiplication is done before the integer division.
        int frequency = (SAMPLE_RATE * numTransitions) / (2 * span);
        if (FTLManager.isDebug()) {
          Log.e(RecordStreamThread.class.getSimpleName(), "Current: " + volume + " Min: " + minVolume);
        }
        // All events, failed ones included, are suppressed for 2000 ms after a left or right hit.
        if (System.currentTimeMillis() - lastGoal > 2000) {
          if (FTLManager.isDebug()) {
            Log.e(RecordStreamThread.class.getSimpleName(), "Frequency: " + frequency);
          }
          // The bounds are exclusive, so with FREQUENCY_LEFT at f only values from f-99 to f+99
          // match.
          if (frequency < FTLManager.FREQUENCY_LEFT + 100 && frequency > FTLManager.FREQUENCY_LEFT - 100) {
            lastGoal = System.currentTimeMillis();
            //left side
            eventListener.onEvent(FTL_EVENT.FTL_EVENT_LEFT_SIDE);
          } else if (frequency < FTLManager.FREQUENCY_RIGHT + 100 && frequency > FTLManager.FREQUENCY_RIGHT - 100) {
            lastGoal = System.currentTimeMillis();
            //right side
            eventListener.onEvent(FTL_EVENT.FTL_EVENT_RIGHT_SIDE);
          } else if (frequency != 0 && lastFrequency != 0) {
            // Reached only when the current and previous buffers both gave a nonzero frequency
            // outside both windows; failed events are further limited to one per 1000 ms.
            if (System.currentTimeMillis() - lastFrequencyFailedCallback > 1000) {
              lastFrequencyFailedCallback = System.currentTimeMillis();

              // wrong frequency
              eventListener.onEvent(FTL_EVENT.FTL_EVENT_FAILED);
            }

          }
        }
        // Updated for every buffer, even during the 2000 ms hold.
        lastFrequency = frequency;
      }
    }

    // Reached once running is false; the recorder is stopped if it is still recording and then
    // released.
    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
      audioRecord.stop();
    }
    audioRecord.release();
  }

  @Override
  public void interrupt() {
    // Setting the interrupt flag also cuts short a sleep in the paused branch, and clearing
    // running makes the loop exit at its next check.
    super.interrupt();
    running = false;
  }

  @Override
  public int getCurrentVolume() {
    // Peak absolute sample of the most recent buffer, read by the volume-measuring task.
    return volume;
  }

  @Override
  public void setMinvolume(int minvolume) {
    minVolume = minvolume;
  }
}
