/*
 * Shows one full-screen button labelled Player; tapping it starts VideoPlayerActivity with a
 * sample VideoModel plus plain title and path extras, so both ways the player reads an intent get
 * data. Back presses go to QgHandler.handleBackPressed with 2 instead of the default finish.
 */
package com.norrario.player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.qg.QgHandler;
import com.norrario.player.model.LocVideoBean;
import com.norrario.player.model.VideoModel;
import com.norrario.player.util.LocalVideoScanTask;

import java.util.ArrayList;
import java.util.List;

public class LocalVideosActivity extends Activity {
	private Context context;

	private LocalVideoScanTask loadTask;
	private List<LocVideoBean> videoList = new ArrayList<LocVideoBean>();
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button btn = new Button(this);
		btn.setHeight(100);
		btn.setWidth(100);
		setContentView(btn);
		context = LocalVideosActivity.this;
		btn.setText("Player");

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPlayer();
			}
		});

	}

	private void launchPlayer() {

		Intent intent = new Intent();
		// The target is named by package and class strings, so renaming either one breaks the
		// launch at run time, not at compile time.
		intent.setClassName("com.norrario.player",
				"com.norrario.player.ui.VideoPlayerActivity");
		 VideoModel videoModel=new VideoModel();//新建对象


        videoModel.setTitle("heheda!"); //设置标题
        videoModel.setUrl("http://video.example/sample.mp4");  //设置视频URL
		 // VideoPlayerActivity passes getType() to setSeekOnStart, so 36000 here becomes the start
		 // offset for the playlist.
		 videoModel.setType(36000);

		
        intent.putExtra(VideoPlayerActivity.EXTRA_NAME_VIDEO_MODEL,videoModel);//设置model给下一个activity;
        // These two extras are what PlayerBaseActivity.initPlayUrl reads to seed the playlist,
        // while the model is read separately under EXTRA_NAME_VIDEO_MODEL.
        intent.putExtra("title","heheda!");
        intent.putExtra("path","http://video.example/sample.mp4");

        startActivity(intent);

	}

	


	@Override
	protected void onDestroy() {
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		QgHandler.handleBackPressed(this, 2);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
