/*
 * Title-less player activity. The starting intent supplies the layout id and the VideoView id, and
 * the video path comes from the static pageData, which must hold "media:content" before the
 * activity starts. The controller is anchored to the view, and the completion listener closes the
 * activity when playback ends.
 */
package com.galrevex.common.windows;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Hashtable;

/**
 * Plays the video of pageData's "media:content" in the layout and VideoView whose ids it is
 * handed, and closes when the video ends.
 */
public class VideoPage extends Activity {
	public static Hashtable<String, Object> pageData = new Hashtable<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Without the LayoutID extra this is 0, which names no layout, so a caller must pass both
		// ids.
		setContentView(getIntent().getIntExtra("LayoutID", 0));
		VideoView videoView = (VideoView) findViewById(getIntent().getIntExtra("VideoViewID", 0));
		videoView.setVideoPath((String) pageData.get("media:content"));
		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Finishing on completion returns the user to the activity that started the video.
				finish();
			}
		});
		videoView.requestFocus();
		videoView.start();
	}
}
