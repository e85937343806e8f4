/*
 * Hosts a shared media player view and mirrors its playback state in a status label, a time seek
 * bar, running and end time labels, an audio visualizer and, when media file play is supported,
 * play/stop/eject buttons and a volume bar. Status arrives two ways: from a remote session through
 * SetStatus, and from the local player through MediaPlaystatusCallback. Both become Messages on
 * m_hPlayStatus, so every view update runs on the looper of the thread that built the fragment.
 * The static fields at the bottom outlive the view, and onCreateView replays the last command from
 * them. Shared objects live in Global: the player view, channel layout slot 1024 and the floating
 * video dialog.
 */
package com.selvevo.VideoOffice.UI;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.MediaCapture;
import com.selvevo.VideoOffice.Network.ChannelView;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videoschool.standard.R;

import thirdparty.audiovisualizer.AudioVisualizer;

public class MediaPlayerFragment extends BaseFragment implements View.OnTouchListener {
	public static final short MAX_VIDEO_COUNT = 1;

    private LinearLayout m_ControlbarLayout = null;
	private View m_RootView = null;
	private FrameLayout m_TopLayout = null;

	private TextView m_RunningTimeText = null;
	private TextView m_EndTimeText = null;
	private TextView m_PlayStatusText = null;
	private SeekBar m_PlayTimeSeekBar = null;

	private RelativeLayout m_btnPlay = null;
	private RelativeLayout m_btnStop = null;
	private RelativeLayout m_btnEject = null;
	private ImageView m_imgPlay = null;
	private ImageView m_imgStop = null;
	private ImageView m_imgEject = null;
	private SeekBar m_SeekBar = null;
	private AudioVisualizer m_Visualizer = null;

	/**
	 * Polls every 500 ms until Global.g_bVOInitialized is set, then opens the floating video
	 * dialog over m_TopLayout; onPause removes the pending message to end the polling.
	 */
	private Handler m_hOpenVideoDialog = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (Global.g_bVOInitialized) {
				if (Global.g_pFloatingVideoDialog != null) {
					Global.g_pFloatingVideoDialog.OpenDialog(m_TopLayout);
				}
			} else {
				m_hOpenVideoDialog.sendEmptyMessageDelayed(0, 500);
			}
			return true;
		}
	});

	/**
	 * Applies play status to the views. obj holds the status word and what tells the senders
	 * apart: 0 from SetStatus, 1 for the delayed TIMEPOS from the callback, 2 for START/PAUSE/STOP
	 * from the callback or the stop button. For START and RESUME, arg2 is the media type; for
	 * TIMEPOS, arg1 and arg2 are position and duration in seconds.
	 */
	private Handler m_hPlayStatus = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int nPosition, nDuration;
			String strStatus = (String)msg.obj;

			// OPENOK is fully handled in SetStatus before posting, so here it falls through to the
			// final return.
			if (!strStatus.equalsIgnoreCase("OPENOK")) {
				if (strStatus.equalsIgnoreCase("START")) {
					if (Global.g_pMediaPlayer != null) {
						// Audio-only mode follows the last type SetStatus recorded, where 2 means
						// music.
						Global.g_pMediaPlayer.SetAudioOnlyMode(m_nMediaType == 2 ? true : false);
						Global.g_pMediaPlayer.SetVideoRender(true);
						Global.g_pMediaPlayer.ClearView();
					}

					if (m_PlayTimeSeekBar != null) {
						m_PlayTimeSeekBar.setProgress(0);
					}

					if (m_PlayStatusText != null) {
						// arg2 is 2 only when SetStatus saw "MUSIC"; START messages from the
						// callback carry 0, so they hide the label and stop the visualizer.
						if (msg.arg2 == 2) {
							m_PlayStatusText.setVisibility(View.VISIBLE);
							m_PlayStatusText.setText("\u25B6 Playing");
							if (m_Visualizer != null && Global.g_pAudioMixer != null) {
								m_Visualizer.setVisibility(View.VISIBLE);
								m_Visualizer.start(Global.g_pAudioMixer.GetAudioSessionId());
							}
						} else {
							m_PlayStatusText.setVisibility(View.GONE);
							if (m_Visualizer != null) {
								m_Visualizer.setVisibility(View.GONE);
								m_Visualizer.stop();
							}
						}
					}

	                // The button images exist only when media file play is supported, hence the
	                // same flag guards them; while playing, eject is disabled and play, stop and
	                // seeking are enabled.
	                if (StartupParam.m_bSupportMediaFilePlay && Global.g_bMediaPlayerPlay) {
	        			m_imgPlay.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
	        			m_imgStop.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
	        			m_imgEject.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
	        			m_btnPlay.setEnabled(true);
	        			m_btnStop.setEnabled(true);
	        			m_btnEject.setEnabled(false);
	        			m_PlayTimeSeekBar.setEnabled(true);
	                }
				} else if (strStatus.equalsIgnoreCase("RESUME")) {
					if (Global.g_pMediaPlayer != null) {
						Global.g_pMediaPlayer.SetVideoRender(true);
						Global.g_pMediaPlayer.SetAudioOnlyMode(m_nMediaType == 2 ? true : false);
					}

					if (m_PlayStatusText != null) {
						if (msg.arg2 == 2) {
							m_PlayStatusText.setVisibility(View.VISIBLE);
							m_PlayStatusText.setText("\u25B6 Playing");
							if (m_Visualizer != null && Global.g_pAudioMixer != null) {
								m_Visualizer.setVisibility(View.VISIBLE);
								m_Visualizer.start(Global.g_pAudioMixer.GetAudioSessionId());
							}
						} else {
							m_PlayStatusText.setVisibility(View.GONE);
							if (m_Visualizer != null) {
								m_Visualizer.setVisibility(View.GONE);
								m_Visualizer.stop();
							}
						}
					}
				} else if (strStatus.equalsIgnoreCase("PAUSE")) {
					if (Global.g_pMediaPlayer != null) {
						Global.g_pMediaPlayer.SetAudioOnlyMode(m_nMediaType == 2 ? true : false);
					}

					// Kept in the static field so a recreated view can show it again in
					// onCreateView.
					m_strPlayStatusText = new String("\u25A3 Paused");

					if (Global.g_pMediaPlayerView != null) {
						if (m_PlayStatusText != null) {
							m_PlayStatusText.setVisibility(View.VISIBLE);
							m_PlayStatusText.setText(m_strPlayStatusText);
							if (Global.g_pMediaPlayer != null) {
								Global.g_pMediaPlayer.postInvalidate();
							}
						}
					}

					if (m_Visualizer != null) {
						m_Visualizer.stop();
					}
					// Returns early so the stored "Paused" text survives; only START and RESUME
					// reach the line that clears it.
					return (true);
				} else if (strStatus.equalsIgnoreCase("STOP")) {
					if (Global.g_pMediaPlayer != null) {
						Global.g_pMediaPlayer.SetAudioOnlyMode(m_nMediaType == 2 ? true : false);
						Global.g_pMediaPlayer.SetVideoRender(false);
						Global.g_pMediaPlayer.ClearView();
					}

					if (m_PlayTimeSeekBar != null) {
						m_PlayTimeSeekBar.setProgress(0);
					}

					if (m_RunningTimeText != null) {
						m_RunningTimeText.setText("00:00:00");
					}

					if (m_EndTimeText != null) {
						m_EndTimeText.setText("00:00:00");
					}

					if (m_PlayStatusText != null) {
						m_PlayStatusText.setVisibility(View.VISIBLE);
						m_strPlayStatusText = new String("\u25A3 Stopped");
						m_PlayStatusText.setText(m_strPlayStatusText);
						if (Global.g_pMediaPlayer != null) {
							Global.g_pMediaPlayer.postInvalidate();
						}
					}

					if (m_Visualizer != null) {
						m_Visualizer.setVisibility(View.GONE);
						m_Visualizer.stop();
					}

					// After a stop only eject stays usable, so the user can pick another file.
					if (StartupParam.m_bSupportMediaFilePlay) {
						m_imgPlay.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
						m_imgStop.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
						m_imgEject.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
						m_btnPlay.setEnabled(false);
						m_btnStop.setEnabled(false);
						m_btnEject.setEnabled(true);
						m_PlayTimeSeekBar.setEnabled(false);
					}
					return (true);
				} else {
					if (strStatus.equalsIgnoreCase("TIMEPOS")) {
						nPosition = msg.arg1;
						nDuration = msg.arg2;

						if (m_PlayTimeSeekBar != null) {
							// The maximum follows the reported duration so the progress stays in
							// range, e.g. duration 300 makes position 150 sit at the middle.
							if (m_PlayTimeSeekBar.getMax() != nDuration) {
								m_PlayTimeSeekBar.setMax(nDuration);
							}

							m_PlayTimeSeekBar.setProgress(nPosition);
						}

						// Splits seconds into clock parts, e.g. 3725 gives 5 seconds, 62 % 60 = 2
						// minutes and 1 hour, formatted as "01:02:05".
						int nSecond = nPosition % 60;
						int nMinute = (nPosition / 60) % 60;
						int nHour = nPosition / 3600;

						if (m_RunningTimeText != null) {
							String str = String.format("%02d:%02d:%02d", nHour, nMinute, nSecond);
							m_RunningTimeText.setText(str);
						}

						nSecond = nDuration % 60;
						nMinute = (nDuration / 60) % 60;
						nHour = nDuration / 3600;

						if (m_EndTimeText != null) {
							String str = String.format("%02d:%02d:%02d", nHour, nMinute, nSecond);
							m_EndTimeText.setText(str);
						}

						if ((Global.g_pMediaPlayer != null) && (m_nMediaType == 2)) {
							Global.g_pMediaPlayer.postInvalidate();
						}
					}
					return (true);
				}

				// Reached only by START and RESUME, clearing the stored text so a recreated view
				// shows no stale "Paused" or "Stopped".
				m_strPlayStatusText = null;
			}

			return (true);
		}
	});

	/**
	 * strStatus must not be null, and for state commands neither may strDuration, which then
	 * carries the media type ("MOVIE" or "MUSIC") instead of a duration. On OPENOK from this
	 * client's own session, while play was requested but not yet running, it sends the start-movie
	 * command once and marks playback as running, so repeated OPENOK messages do not resend it.
	 */
	public void SetStatus(String strSrcSession, String strStatus, String strPos, String strDuration) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = strStatus;

		if (strStatus.equalsIgnoreCase("OPENOK")) {
			if ((strSrcSession != null) && Global.g_MyTSockH.equals(strSrcSession) == true && Global.g_bMediaPlayerPlay == true && Global.g_bMediaPlayerPlaying == false) {
				if (Global.g_pVOManager != null) {
					Global.g_pVOManager.Send_CMS_START_MOVIE();
				}
				Global.g_bMediaPlayerPlaying = true;
			}
		} else if (strStatus.equalsIgnoreCase("START") || strStatus.equalsIgnoreCase("RESUME") || strStatus.equalsIgnoreCase("PAUSE") || strStatus.equalsIgnoreCase("STOP")) {
			// Remembered statically so onCreateView can replay it after the view is rebuilt.
			m_strCommand = strStatus;

			// Check Mode Type
			if (strDuration.equalsIgnoreCase("MOVIE")) {
				m_nMediaType = 1;
				msg.arg2 = 1;
			} else if (strDuration.equalsIgnoreCase("MUSIC")) {
				m_nMediaType = 2;
				msg.arg2 = 2;
			} else {
				msg.arg2 = 0;
			}
		} else if (strStatus.equalsIgnoreCase("TIMEPOS")) {
			int nPosition = Utility.parseInt(strPos);
			int nDuration = Utility.parseInt(strDuration);

			msg.arg1 = nPosition;
			msg.arg2 = nDuration;
		}

		// Every status is posted, OPENOK included; the handler ignores that one.
		m_hPlayStatus.sendMessage(msg);
	}

	/**
	 * Acts only when the bar is hidden; the pending hide is removed first so the 3 second timer
	 * restarts instead of firing early.
	 */
	public void ShowToolbar() {
		if (m_ControlbarLayout.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(Global.getMainActivity().getApplicationContext(), R.anim.slide_in_vertical);
			m_ControlbarLayout.setAnimation(animation);
			m_ControlbarLayout.setVisibility(View.VISIBLE);
			m_hHideControlBar.removeMessages(0);
			m_hHideControlBar.sendEmptyMessageDelayed(0, 3000);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Slot 1024 is created in onViewCreated, which runs before this; the player is attached
		// only if that layout has no video view yet.
		if ((Global.g_pMediaPlayer != null) && (Global.g_ChannelLayout[1024] != null)) {
			if (Global.g_ChannelLayout[1024].m_bIsSetVideoView == false) {
				Global.g_pMediaPlayer.SetAudioOnlyMode(m_nMediaType == 2 ? true : false);
				Global.g_ChannelLayout[1024].SetVideoView(Global.g_pMediaPlayer, null, null, 0, false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered before inflation and cleared again in onDestroyPrcs.
		Global.g_pMediaPlayerView = this;

		// If inflation fails the fragment returns null and gets no view.
		try {
            if (StartupParam.m_bSupportMediaFilePlay) {
    			m_RootView = inflater.inflate(R.layout.fragment_media_player, container, false);
            } else {
    			m_RootView = inflater.inflate(R.layout.fragment_media, container, false);
            }
		} catch (Exception inflatException) {
			m_RootView = null;
		}

		if (m_RootView == null) {
			return (null);
		}

		m_TopLayout = (FrameLayout) m_RootView.findViewById(R.id.frame_container);

		// The player view is shared across fragment instances and built only once; if Init fails
		// it is closed and cleared, so the code after this sees null.
		if (Global.g_pMediaPlayer == null) {
			Global.g_pMediaPlayer = new ChannelView(m_RootView.getContext(), null, false);
			if (Global.g_pMediaPlayer.Init(0, (short)256, (short)256) == false) {
				Global.g_pMediaPlayer.Close(true);
				Global.g_pMediaPlayer = null;
			}
		}

		if (Global.g_pMediaPlayer != null) {
			Global.g_pMediaPlayer.setMediaPlayStatusCallback(new MediaPlaystatusCallback());
		}

		m_PlayStatusText = (TextView) m_RootView.findViewById(R.id.play_status_text);
	    m_ControlbarLayout = (LinearLayout) m_RootView.findViewById(R.id.player_contorl_layout);
		m_RunningTimeText = (TextView) m_RootView.findViewById(R.id.player_time_running_time);
		m_EndTimeText = (TextView) m_RootView.findViewById(R.id.player_time_end_time);
		m_PlayTimeSeekBar = (SeekBar) m_RootView.findViewById(R.id.player_time_seekbar);
		// Disabled until a START message enables it.
		m_PlayTimeSeekBar.setEnabled(false);
		m_Visualizer = (AudioVisualizer) m_RootView.findViewById(R.id.visualizerView);

        if (StartupParam.m_bSupportMediaFilePlay) {
            m_PlayTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // True only during a user drag, so the setProgress calls made by TIMEPOS updates
                // do not trigger seeks.
                boolean m_bStartTracking = false;

                @Override
                public void onProgressChanged(SeekBar playSeekBar, int progresValue, boolean fromUser) {
                    if (m_bStartTracking == true) {
                        // Drops a pending TIMEPOS update so a stale position does not pull the
                        // thumb back after the seek.
                        if (m_hPlayStatus.hasMessages(1)) {
                            m_hPlayStatus.removeMessages(1);
                        }
                        if ((Global.g_pMediaShare != null)) {
                            Global.g_pMediaShare.SeekTo(progresValue);
                        }
                        m_hHideControlBar.removeMessages(0);
                        m_hHideControlBar.sendEmptyMessageDelayed(0, 3000);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar playSeekBar) {
                    m_bStartTracking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar playSeekBar) {
                    m_bStartTracking = false;
                }
            });

            m_btnPlay = (RelativeLayout) m_RootView.findViewById(R.id.btn_play);
            m_btnPlay.setOnClickListener(m_ClickListener);
            m_btnStop = (RelativeLayout) m_RootView.findViewById(R.id.btn_stop);
            m_btnStop.setOnClickListener(m_ClickListener);
            m_btnEject = (RelativeLayout) m_RootView.findViewById(R.id.btn_eject);
            m_btnEject.setOnClickListener(m_ClickListener);

            m_imgPlay = (ImageView) m_RootView.findViewById(R.id.img_play);
            m_imgStop = (ImageView) m_RootView.findViewById(R.id.img_stop);
            m_imgEject = (ImageView) m_RootView.findViewById(R.id.img_eject);

            // Play and stop stay greyed until a START arrives; eject is left enabled.
            m_imgPlay.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            m_btnPlay.setEnabled(false);
            m_imgStop.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            m_btnStop.setEnabled(false);

            m_SeekBar = (SeekBar) m_RootView.findViewById(R.id.seek_volume);
            m_SeekBar.setMax(100);

            if (Global.g_pMediaShare != null) {
                // The volume range is 0 to 100, starting at 50 when there is no media share.
                m_SeekBar.setProgress(Global.g_pMediaShare.GetVolume());
            } else {
                m_SeekBar.setProgress(50);
            }

            m_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        		@Override
        		public void onProgressChanged(SeekBar seekBar, int progress,
        				boolean fromUser) {
        			if (Global.g_pMediaShare != null) {
        				Global.g_pMediaShare.SetVolume(progress);
        			}

        			m_hHideControlBar.removeMessages(0);
        			m_hHideControlBar.sendEmptyMessageDelayed(0, 3000);
        		}

        		@Override
        		public void onStartTrackingTouch(SeekBar seekBar) {
        		}

        		@Override
        		public void onStopTrackingTouch(SeekBar seekBar) {
        		}
        	});
        }

		// Restores the "Paused" or "Stopped" label saved before the view was recreated.
		if ((m_strPlayStatusText != null)) {
			m_PlayStatusText.setVisibility(View.VISIBLE);
			m_PlayStatusText.setText(m_strPlayStatusText);
		}

		// Replays the last command with position "0" and a type word rebuilt from m_nMediaType;
		// the null session is harmless because only OPENOK uses it.
		if (m_strCommand != null && !m_strCommand.isEmpty() && m_nMediaType != 0) {
			SetStatus(null, m_strCommand, "0", (m_nMediaType == 1) ? "MOVIE" : "MUSIC");
		}

		return m_RootView;
	}

	/**
	 * Slides the control bar out; does nothing once the main activity is gone, and any failure is
	 * caught and printed.
	 */
	public Handler m_hHideControlBar = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				if (Global.getMainActivity() ==  null) {
					return (true);
				}

				Animation animation = AnimationUtils.loadAnimation(Global.getMainActivity().getApplicationContext(), R.anim.slide_out_vertical);
				m_ControlbarLayout.setAnimation(animation); 
				m_ControlbarLayout.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (true);
		}
	});

	private View.OnClickListener m_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any button click restarts the 3 second hide timer.
			m_hHideControlBar.removeMessages(0);
			m_hHideControlBar.sendEmptyMessageDelayed(0, 3000);
			if (v == m_btnPlay) {
// NOP
			} else if (v == m_btnStop) {
				if (Global.g_pMediaPlayer != null) {
					Global.g_pMediaPlayer.StopMediaShare();
				}

				// Stopping updates the views at once through a local STOP message rather than
				// waiting for the player callback.
				Message msg = m_hPlayStatus.obtainMessage();
				if (msg != null) {
					msg.what = 2;
					msg.obj = "STOP";
					msg.arg1 = 0;	// Position
					msg.arg2 = 0;	// Duration
					m_hPlayStatus.sendMessage(msg);
				}
			} else if (v == m_btnEject) {
            	// The flag is set before leaving for the picker; the activity receives the result
            	// under REQ_CODE_PICK_VIDEO.
            	Global.g_bOpenOtherActivity = true;

				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				Global.getMainActivity().startActivityForResult(intent, VideoOfficeActivity.REQ_CODE_PICK_VIDEO);
				Global.getMainActivity().overridePendingTransition(0, 0);
			}
		}
	};

    // Class is for a callback instance
    class MediaPlaystatusCallback implements MediaCapture.PlayStatusCallback {
		/**
		 * Last reported position and duration, used to skip repeated callbacks with unchanged
		 * values.
		 */
		private int m_nPosition = 0;
		private int m_nDuration = 0;

        @Override
        public void onPlayPosition(int nPosition, int nDuration) {
        	// Only changed values are considered, and only when no TIMEPOS is already pending, so
        	// the views and the network get at most one update about every 900 ms; values arriving
        	// in between update the cache but are not sent.
        	if (m_nPosition != nPosition || m_nDuration != nDuration) {
				m_nPosition = nPosition;
				m_nDuration = nDuration;

				if (m_hPlayStatus.hasMessages(1) == false) {
					Message msg = m_hPlayStatus.obtainMessage();
					if (msg != null) {
						msg.what = 1;
						msg.obj = "TIMEPOS";
						msg.arg1 = m_nPosition;
						msg.arg2 = m_nDuration;
						m_hPlayStatus.sendMessageDelayed(msg, 900);
					}
					if (Global.g_pVOManager != null) {
						Global.g_pVOManager.Send_CMS_TIMEPOS(Integer.toString(m_nPosition), Integer.toString(m_nDuration));
					}
				}
            }
        }

		@Override
        public void onPlayStatus(int nStatus) {
			Message msg;
			// Codes map as 1 to START, 2 to PAUSE, 3 to STOP; other codes are ignored.
			switch (nStatus) {
			case 1:
                msg = m_hPlayStatus.obtainMessage();

				if (msg == null) {
					return;
				}

				msg.what = 2;
				msg.obj = "START";
				msg.arg1 = 0;	// position
				msg.arg2 = 0;	// duration
				m_hPlayStatus.sendMessage(msg);
				break;
			case 2:
				// Pausing cancels a queued position update so the time labels stay on the paused
				// point.
				if (m_hPlayStatus.hasMessages(1) == true) {
					m_hPlayStatus.removeMessages(1);
				}

                msg = m_hPlayStatus.obtainMessage();

				if (msg == null) {
					return;
				}

				msg.what = 2;
				msg.obj = "PAUSE";
				msg.arg1 = 0;	// position
				msg.arg2 = 0;	// duration
				m_hPlayStatus.sendMessage(msg);
				break;
			case 3:
				if (Global.g_pMediaPlayer != null) {
					Global.g_pMediaPlayer.StopMediaShare();
				}

				// Clearing the cache ensures the first position of the next playback is reported
				// even if it matches the old values.
				m_nPosition = 0;
				m_nDuration = 0;

				if (m_hPlayStatus.hasMessages(1) == true) {
					m_hPlayStatus.removeMessages(1);
				}

				msg = m_hPlayStatus.obtainMessage();
				if (msg == null) {
					return;
				}

				msg.what = 2;
				msg.obj = "STOP";
				msg.arg1 = 0;	// position
				msg.arg2 = 0;	// duration
				m_hPlayStatus.sendMessage(msg);
				break;
			default:
				break;
			}
        }
    }

	@Override
 	public void onDestroy() {
		if (StartupParam.m_bDebugMode == true) {
			VOALogger.debug("MediaPlayerFragment", "onDestroy", "onDestroy() called");
		}

		super.onDestroy();

		// Shared resources are released after the framework's own teardown.
		onDestroyPrcs();
 	}

 	/**
 	 * Releases what this fragment tied to shared state: the player is stopped and detached but
 	 * stays in Global for reuse, slot 1024 is emptied before it is closed and cleared, the
 	 * floating dialog is closed, and the global pointer to this fragment is reset.
 	 */
 	public void onDestroyPrcs() {
    	if (Global.g_pMediaPlayer != null) {
			Global.g_pMediaPlayer.StopMediaShare();
			Global.g_pMediaPlayer.ClearView();
			Global.g_pMediaPlayer.setOnTouchListener(null);
			Global.g_pMediaPlayer.setMediaPlayStatusCallback(null);
    	}

		if (Global.g_ChannelLayout[1024] != null) {
			Global.g_ChannelLayout[1024].RemoveVideoView(false, false);
		}

		if (Global.g_ChannelLayout[1024] != null) {
			Global.g_ChannelLayout[1024].Close();
			Global.g_ChannelLayout[1024] = null;
		}

		if (Global.g_pFloatingVideoDialog != null) {
			if (Global.g_pFloatingVideoDialog.IsOpen() == true) {
				Global.g_pFloatingVideoDialog.CloseDialog();
			}
		}

		Global.g_pMediaPlayerView = null;
	}

	@Override
    public void onPause() {
		VOALogger.debug("MediaPlayerFragment", "onPause", "onPause() called");

		super.onPause();

		// Stops the initialization polling so the dialog is not opened while paused.
		m_hOpenVideoDialog.removeMessages(0);

		if (Global.g_pFloatingVideoDialog != null) {
			if (Global.g_pFloatingVideoDialog.IsOpen() == true) {
				Global.g_pFloatingVideoDialog.CloseDialog();
			}
		}

		if (m_Visualizer != null) {
			m_Visualizer.stop();
		}
    }

	@Override
    public void onResume() {
		VOALogger.debug("MediaPlayerFragment", "onResume", "onResume() called");

		Global.g_bModeChange = false;

		super.onResume();

		// Opens the dialog at once if initialization is done, otherwise starts the 500 ms polling.
		if (Global.g_bVOInitialized) {
			m_hOpenVideoDialog.sendEmptyMessage(0);
		} else {
			m_hOpenVideoDialog.sendEmptyMessageDelayed(0, 500);
		}
    }

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch closes the settings menu; while the desktop share sidebar is open no toolbars
		// are shown. It always returns false so the touch is not consumed.
		if (Global.g_pSettingsMenu != null && Global.g_pSettingsMenu.IsOpen()) {
			Global.g_pSettingsMenu.CloseDialog();
		}

		if (Global.g_pDesktopShareSidebar != null && (DesktopShareSidebar.IsOpen())) {
			return (false);
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (Global.g_pVOMain != null) {
				Global.g_pVOMain.ShowLeftbar();
			}
			ShowBottomToolbar(m_ControlbarLayout);
			ShowToolbar();
		}

		return (false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A fresh layout is placed in the shared slot each time the view is created, bound to this
		// view's video container.
		Global.g_ChannelLayout[1024] = new ChannelLayout(null, null);
		Global.g_ChannelLayout[1024].m_VideoLayout = (RelativeLayout) view.findViewById(R.id.video_layout_001);

		if (Global.g_pMediaPlayer != null) {
			Global.g_pMediaPlayer.setOnTouchListener(this);
		}

		// Starts hidden, because ShowToolbar only slides the bar in from the GONE state.
		m_ControlbarLayout.setVisibility(View.GONE);
	}

	/**
	 * Static, so these survive recreation of the view and the fragment; the media type is 0 when
	 * unknown, 1 for movie and 2 for music.
	 */
	public static byte m_nMediaType = 0;
	public static String m_strPlayStatusText = null;
	public static String m_strCommand = null;
}
