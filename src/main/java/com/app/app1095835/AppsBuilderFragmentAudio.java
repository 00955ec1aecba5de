/*
 * Plays an audio feed through the one FFmpegMediaPlayer held by the application, with play/pause,
 * previous/next, a seek bar and an ongoing notification. Choosing a track goes onItemClick, then
 * pause and reset, then preparePlayer and prepareAsync, then onPrepared and start. start begins
 * playback, refreshes the time and progress views once a second and advances to the next item on
 * completion. running and trackNumber carry the playback state between the button handlers. A
 * ringing call stops the player, and AppsBuilderAudioService, opened from the notification, stops
 * it and removes the notification.
 */
package com.app.app1095835;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaPlayer;

public class AppsBuilderFragmentAudio extends AppsBuilderFragmentFeed implements MediaPlayerControl, FFmpegMediaPlayer.OnPreparedListener {

	/**
	 * Shared with the rest of the app through the application object, not created by this
	 * fragment.
	 */
	FFmpegMediaPlayer player;
	Handler mediaHandler = new Handler();
	private Runnable updateTimeMedia;
	private ImageView play;
	private ImageView next;
	private ImageView prev;
	private TextView desc;
	TextView elapsedTime;
	private TextView missingTime;
	private TextView title;
	SeekBar trackBar;
	private String urlItemPlaying;
	private String titleItemPlaying;
	private String descItemPlaying;
	private String thumbItemPlaying;
	/**
	 * True from start() until pause(); a stop from a call or from the notification leaves it true.
	 */
	private boolean running;
	/**
	 * Index into items of the track now loaded.
	 */
	int trackNumber;
	private ImageView imageSpeaker;
	private ImageView thumb;
	private PhoneStateListener phoneStateListener;
	private static final int ONE_SECOND = 1000;

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	/**
	 * Posts an indeterminate, ongoing notification that the user cannot clear. Tapping it launches
	 * AppsBuilderAudioService.
	 */
	public void createAudioNotification() {

		Intent notificationIntent = new Intent(getActivity(), AppsBuilderAudioService.class);
		PendingIntent intent = PendingIntent.getActivity(getActivity(), 0, notificationIntent, 0);
		NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());

		int iconRes = R.drawable.icon;
		Bitmap icon = BitmapFactory.decodeResource(getResources(), iconRes);
		builder.setContentTitle(titleItemPlaying).setContentIntent(intent).setSmallIcon(iconRes).setLargeIcon(icon)
				.setProgress(100, 1, true);

		// The notification id is shared with pause() and AppsBuilderAudioService, which cancel it.
		Notification note = builder.build();
		note.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		nm.notify(AppsBuilderApplication.AB_NOTIFICATION_AUDIO, note);

	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	/**
	 * Example: a 180000 ms track reports 180000 while playing and 0 once paused.
	 */
	@Override
	public int getDuration() {
		// Reports 0 while paused or stopped, which stops the progress bar from updating, see
		// start().
		if (player.isPlaying()) {
			return player.getDuration();
		}
		return 0;

	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The shared player may still hold another track, so it is reset before this feed uses it.
		player = ((AppsBuilderApplication) getActivity().getApplication()).getMediaPlayer();
		if (player != null) {
			player.reset();
		}
		TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					// Stops rather than pauses, so the next tap on play loads the track again
					// through onItemClick.
					player.stop();
					break;
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		// Call-state updates reach the listener only while this registration lasts; onDestroyView
		// removes it.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Registered again in onActivityCreated when the view comes back.
		((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Set before the superclass builds the feed view.
		feedType = "audio";
		view = super.onCreateView(inflater, container, savedInstanceState);

		thumb = (ImageView) view.findViewById(R.id.thumb);
		title = (TextView) view.findViewById(R.id.title);
		desc = (TextView) view.findViewById(R.id.desc);

		play = (ImageView) view.findViewById(R.id.play);
		prev = (ImageView) view.findViewById(R.id.prev);
		next = (ImageView) view.findViewById(R.id.next);

		elapsedTime = (TextView) view.findViewById(R.id.elapsedTime);
		missingTime = (TextView) view.findViewById(R.id.missingTime);

		trackBar = (SeekBar) view.findViewById(R.id.trackBar);

		// Previous and next are made visible only on tablets; elsewhere they keep the layout's
		// visibility.
		if (Utilities.isTablet(getActivity())) {
			prev.setVisibility(View.VISIBLE);
			next.setVisibility(View.VISIBLE);
		}

		trackBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Keeps the last value set by the user's drag, ignoring changes made by the refresh
			// task.
			private int progress = 0;

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				if (fromUser) {
					this.progress = progress;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {

				// Progress is a percentage. For example, a 200000 ms track at 30 gives
				// (200000/100)*30 = 60000 ms, playing or paused. A drag to 0 is ignored.
				if (progress != 0) {
					int seek = ((player.getDuration() / 100) * progress);
					player.seekTo(seek);
				}

			}
		});

		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					pause();
				} else if (!running && player.getDuration() != player.getCurrentPosition()) {
					// Paused: resume. Stopped while running (a call, or the notification) goes
					// through onItemClick, as does the end.
					start();
				} else {
					onItemClick(null, null, 0, 0);
				}
			}
		});
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clamped to items.length(), which preparePlayer ignores. For example, with 5
				// items on track 4, next pauses and resets the player and loads nothing.
				onItemClick(null, null, trackNumber + 1 > items.length() ? items.length() : trackNumber + 1, 0);
			}
		});
		prev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clamped at 0, so previous on the first track restarts it.
				onItemClick(null, null, trackNumber - 1 < 0 ? 0 : trackNumber - 1, 0);
			}
		});
		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View itemView, int position, long id) {
		// Pausing first cancels the refresh task and the notification before the player is reset.
		pause();
		if (player != null) {
			player.reset();
		}
		preparePlayer(position);
	}

	/**
	 * Called by the player once prepareAsync has finished, so playback starts only after loading.
	 */
	@Override
	public void onPrepared(FFmpegMediaPlayer mp) {
		start();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Pause playback on leave for these apps
		ArrayList<Integer> appIds = new ArrayList<Integer>();
		appIds.add(728095);
		appIds.add(968271);
		appIds.add(916641);
		appIds.add(766086);
		if (appIds.contains(Integer.valueOf(getActivity().getResources().getString(R.string.container_layout))) && player.isPlaying()) {
			pause();
		}
	}

	@Override
	public void pause() {
		// The player is paused before the try block, so only the view and notification updates are
		// guarded.
		player.pause();

		try {
			running = false;
			play.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_play));
			if (updateTimeMedia != null) {
				mediaHandler.removeCallbacks(updateTimeMedia);
			}
			//Hide audio notification
			((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(AppsBuilderApplication.AB_NOTIFICATION_AUDIO);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void preparePlayer(int position) {
		// Positions at or past the end are ignored, so playback never wraps to the first track.
		if (position < items.length()) {
			try {
				trackNumber = position;
				prepareItem(position);

				player.reset();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(getActivity(), Uri.parse(urlItemPlaying));
				player.setOnPreparedListener(this);
				// Loads without blocking; onPrepared then calls start().
				player.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Updates only the title, description and thumbnail; the player is not touched.
	 */
	final void prepareItem(int trackNumber) {
		try {
			JSONObject item = items.getJSONObject(trackNumber);
			// All four keys are required; if one is missing, the fields after it keep the previous
			// item's values, but for the url, which is then null and plays nothing.
			urlItemPlaying = item.optString("content", null);
			titleItemPlaying = item.getString("title");
			descItemPlaying = item.getString("description");
			thumbItemPlaying = item.getString("thumb");

			title.setText(titleItemPlaying);
			desc.setText(descItemPlaying);
			Utilities.setImageView(getActivity(), (NetworkImageView) thumb, thumbItemPlaying);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void seekTo(int pos) {
		player.seekTo(pos);
	}

	@Override
	protected void setData() {
		super.setData();
		// Posted to the view's queue so it runs after the view is set up.
		view.post(new Runnable() {

			@Override
			public void run() {
				Utilities.showContentAnimation(getActivity(), view.findViewById(R.id.loading), null);
				prepareItem(0);

				// Autoplay the first track for these apps
				ArrayList<Integer> appIds = new ArrayList<Integer>();
				appIds.add(728095);
				appIds.add(968271);
				appIds.add(916641);
				appIds.add(766086);
				// The empty check keeps autoplay from running on a feed with no items.
				if (appIds.contains(Integer.valueOf(getActivity().getResources().getString(R.string.container_layout))) && items.length() > 0) {
					onItemClick(null, null, 0, 0);
				}

			}
		});
	}

	@Override
	public void start() {
		player.start();
		running = true;
		// Read once, right after start, and used by every refresh. A 0 here leaves the seek bar
		// where it is.
		final int duration = getDuration();

		// Shows the full length, e.g. 180000 ms / 1000 = 180 s, formatted as 03:00.
		missingTime.setText(DateUtils.formatElapsedTime(null, getDuration() / ONE_SECOND));
		play.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_pause));
		updateTimeMedia = new Runnable() {
			@Override
			public void run() {
				elapsedTime.setText(DateUtils.formatElapsedTime(null, getCurrentPosition() / ONE_SECOND));
				if (duration != 0) {
					// Progress in percent, e.g. 45000 ms of 180000 gives 45000*100/180000 = 25.
					trackBar.setProgress((getCurrentPosition() * 100) / duration);
				}
				// Reposts itself each second until pause() removes it.
				mediaHandler.postDelayed(this, ONE_SECOND);
			}
		};
		mediaHandler.removeCallbacks(updateTimeMedia);
		mediaHandler.postDelayed(updateTimeMedia, ONE_SECOND);

		player.setOnBufferingUpdateListener(new FFmpegMediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(FFmpegMediaPlayer mp, int percent) {
				// The buffered percentage is shown as the bar's secondary progress.
				trackBar.setSecondaryProgress(percent);

			}
		});

		player.setOnCompletionListener(new FFmpegMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(FFmpegMediaPlayer mp) {
				// On the last track the next index equals items.length(), so onItemClick pauses
				// and resets but preparePlayer loads nothing and playback ends.
				if (items.length() > trackNumber) {
					onItemClick(null, null, trackNumber + 1, 0);
				}
			}
		});

		// Posted again on each start, including a resume after pause.
		createAudioNotification();

	}

	/**
	 * Shows no UI. It stops the shared player, cancels the audio notification and finishes at
	 * once, without updating the fragment's play icon or running flag.
	 */
	public static class AppsBuilderAudioService extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			((AppsBuilderApplication) getApplication()).getMediaPlayer().stop();
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(AppsBuilderApplication.AB_NOTIFICATION_AUDIO);
			finish();
		}
	}

}
