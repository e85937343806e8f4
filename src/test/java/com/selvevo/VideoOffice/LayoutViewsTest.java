package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.selvevo.videoschool.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates every layout the code names and checks that each view the code looks up in it is there, of the
 * class the code casts it to. Table rows: "layout: id=Class ...". "id+n=Class" is an id family that
 * VideoConfFragment addresses as R.id.id + i for i below n; "=Class^Parent" also checks the exact class of
 * the view's parent (the slot drag highlight and the desktop-share key bar rely on it).
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutViewsTest {

	/** BaseFragment.onViewCreated looks these up in every fragment layout. */
	private static final String BASE = " bottom_layout=LinearLayout btn_switch_camera=Button btn_switch_mic=ToggleButton "
			+ "btn_switch_speaker=ToggleButton btn_switch_online=ToggleButton btn_show_settings=ImageButton";

	/** VideoConfFragment: the slot families, the mode toolbar and BaseFragment's views. */
	private static String video(int nSlots, String... extra) {
		int n16 = Math.min(nSlots, 16);
		return " vv_a+" + nSlots + "=RelativeLayout^RelativeLayout presenter_icon+" + n16 + "=ImageView vumeter_0+" + n16
				+ "=UI.VolumeMeter name_tv_0+" + n16 + "=TextView volume_indicator_0+" + n16 + "=UI.VolumeIndicator"
				+ " toolbar_layout=LinearLayout toolbar_scrollview=HorizontalScrollView layout_container=RelativeLayout "
				+ "btn_video_hd=RadioButton btn_video_m1=RadioButton btn_video_m1s=RadioButton "
				+ "btn_video_m1p1=RadioButton btn_video_mhdp1=RadioButton btn_video_m2=RadioButton "
				+ "btn_video_m4=RadioButton btn_video_m5=RadioButton btn_video_m6=RadioButton btn_video_m8=RadioButton "
				+ "btn_video_m10=RadioButton btn_video_m13=RadioButton btn_video_m16=RadioButton "
				+ "btn_video_ma=RadioButton btn_video_mb=RadioButton btn_video_mc=RadioButton " + String.join(" ", extra) + BASE;
	}

	private static final String[] LAYOUTS = {
		"activity_intro2: layout_main=ViewGroup txt_version=TextView",
		"activity_main_no_quit: main_layout=ViewGroup left_bar=RelativeLayout frame_container=FrameLayout "
			+ "camera_surfaceview=SurfaceView btn_logo=ImageView btn_mode_video=CheckBox "
			+ "btn_mode_whiteboard=CheckBox btn_mode_media=CheckBox btn_mode_chatting=ToggleButton "
			+ "btn_settins_menu=ToggleButton ds_buttonlayout=LinearLayout^FrameLayout "
			+ "custom_keyboard=android.inputmethodservice.KeyboardView version_title=TextView "
			+ "list_slidermenu=ListView layout_menu=RelativeLayout ds_popup_title=TextView img_ds_close=ImageView "
			+ "ds_imageview=FrameLayout ds_drawview=FrameLayout desktopshare_drawer=Common.UI.SlidingDrawerEx "
			+ "btn_ra_request=ImageButton btn_ra_return=ImageButton ds_edittext=DesktopShare.ForwardEditText "
			+ "btn_keyboard=ImageButton btn_extra_keyboard=ImageButton btn_shift=ToggleButton btn_ctrl=ToggleButton "
			+ "btn_alt=ToggleButton btn_win=ToggleButton btn_menu=ImageButton btn_esc=Button btn_tab=Button "
			+ "mydesktopshare_drawer=Common.UI.SlidingDrawerEx img_myds_close=ImageView "
			+ "checkbox_auto_accept=CheckBox text_keyframe=TextView text_quality=TextView keyframe_seekbar=SeekBar "
			+ "quality_seekbar=SeekBar myds_popup_title=TextView text_auto_accept=TextView "
			+ "text_lable_keyframe=TextView text_label_quality=TextView btn_pause=Button btn_return_right=Button "
			+ "btn_myds_quit=Button text_log=TextView",
		"channel_gridview_item: channel_text=TextView channel_image=ImageView btn_delete=Button",
		"chatting_receive_item: profile_image=ImageView recv_message=TextView user_name=TextView",
		"chatting_send_item: profile_image=ImageView send_message=TextView",
		"dialog_authority_setting: btn_img_back=ImageButton "
			+ "recycler_authority_permission=androidx.recyclerview.widget.RecyclerView",
		"dialog_channel_login: popup_title=TextView img_chat_close=ImageView btn_ok=Button btn_cancel=Button "
			+ "text_general_setting=TextView text_max_person=TextView",
		"dialog_channel_register: popup_title=TextView img_chat_close=ImageView btn_ok=Button "
			+ "btn_cancel=Button edit_channel_url=EditText text_channel_url=TextView",
		"dialog_channel_register_site: popup_title=TextView img_chat_close=ImageView btn_ok=Button "
			+ "btn_cancel=Button edit_channel_name=EditText edit_channel_url=EditText text_channel_name=TextView "
			+ "text_channel_url=TextView",
		"dialog_channel_select: main_layout=ViewGroup popup_title=TextView img_chat_close=ImageView "
			+ "channel_register_text=TextView channel_grid=GridView btn_register=Button",
		"dialog_confinfo: layout_dialog=RelativeLayout popup_title=TextView img_chat_close=ImageView "
			+ "img_chat_icon=ImageView btn_ok=Button room_title=TextView captain_name=TextView conf_time=TextView "
			+ "conf_user_number=TextView text_room_title2=TextView text_auth_captain=TextView "
			+ "text_conf_time=TextView text_conf_user_number=TextView text_user_unit=TextView",
		"dialog_create_meeting: popup_title=TextView img_chat_close=ImageView btn_ok=Button btn_cancel=Button "
			+ "edit_meeting_title=EditText edit_max_person=EditText edit_password=EditText "
			+ "spinner_mode_select=Spinner checkbox_get_voice_authority=CheckBox checkbox_set_password=CheckBox "
			+ "text_general_setting=TextView text_max_person=TextView text_mode_select=TextView "
			+ "text_security_setting=TextView text_password=TextView",
		"dialog_debug: layout_checkbox=LinearLayout layout_checkbox2=LinearLayout "
			+ "show_system_status_window_checkbox=CheckBox show_video_fps_checkbox=CheckBox "
			+ "use_hw_encoder_checkbox=CheckBox use_hw_decoder_checkbox=CheckBox "
			+ "use_audio_vbr_encode_checkbox=CheckBox use_aec_checkbox=CheckBox use_agc_checkbox=CheckBox "
			+ "use_noise_suppressor_checkbox=CheckBox btn_show_file_list=Button btn_select_file=Button "
			+ "btn_download_install_apk=Button btn_get_host_authority=Button btn_screen_record=Button "
			+ "btn_desktop_share=Button btn_play_media_file=Button btn_screen_capture=Button "
			+ "btn_video_reconnect=Button btn_audio_reconnect=Button btn_whiteboard_reconnect=Button "
			+ "btn_desktopshare_reconnect=Button btn_network_crash_test=Button btn_crash_test=Button "
			+ "camera_fix_none=RadioButton camera_fix_vga=RadioButton camera_fix_hd=RadioButton "
			+ "layout_user_type=LinearLayout user_type_mobile=RadioButton user_type_pc=RadioButton "
			+ "layout_user_level=LinearLayout user_level_general=RadioButton user_level_observer=RadioButton "
			+ "layout_audio_codec=LinearLayout codec_speex=RadioButton codec_opus=RadioButton "
			+ "codec_amrwb=RadioButton locale_en=RadioButton locale_ko=RadioButton locale_ja=RadioButton "
			+ "locale_zhcn=RadioButton locale_zhtw=RadioButton locale_th=RadioButton locale_tr=RadioButton "
			+ "locale_vi=RadioButton locale_my=RadioButton",
		"dialog_easy_login_input: text_title=TextView text_input_message=TextView edit_input=EditText "
			+ "btn_back=ImageView progress_layout=RelativeLayout btn_input=Button",
		"dialog_easy_web_login: text_title=TextView btn_back=ImageView btn_refresh=ImageView "
			+ "progressbar=ProgressBar blinking_loader=app.m4ntis.blinkingloader.BlinkingLoader webview=WebView",
		"dialog_file_share: btn_img_back=ImageButton progressbar=ProgressBar "
			+ "btn_file_upload=com.github.clans.fab.FloatingActionButton "
			+ "recycler_file_info=androidx.recyclerview.widget.RecyclerView layout_file_empty=LinearLayout",
		"dialog_lobby: main_layout=ViewGroup popup_title=TextView img_chat_close=ImageView "
			+ "meeting_list_layout=RelativeLayout user_list_layout=RelativeLayout btn_list_room=ToggleButton "
			+ "btn_list_user=ToggleButton btn_make_room=Button btn_return_room=Button btn_refresh_meeting=Button "
			+ "btn_refresh_user=Button meeting_list=ListView user_list=ListView text_roomno=TextView "
			+ "text_roomcap=TextView text_roomtitle=TextView text_person=TextView text_user_name=TextView "
			+ "text_position=TextView",
		"dialog_network: text_tx=TextView text_rx=TextView text_rssi=TextView text_cpu=TextView image_rssi=ImageView",
		"dialog_passward_input: popup_title=TextView img_chat_close=ImageView btn_ok=Button btn_cancel=Button "
			+ "edit_password=EditText text_prompt_message=TextView",
		"dialog_phone_call: btn_img_back=ImageButton country_select=Spinner "
			+ "call_number_edit=Common.UI.AddressText btn_dialpad_call=com.github.clans.fab.FloatingActionButton "
			+ "btn_dialpad_back=ImageButton btn_dialpad_new=Button btn_dialpad_1=View btn_dialpad_2=View "
			+ "btn_dialpad_3=View btn_dialpad_4=View btn_dialpad_5=View btn_dialpad_6=View btn_dialpad_7=View "
			+ "btn_dialpad_8=View btn_dialpad_9=View btn_dialpad_0=View btn_dialpad_star=View btn_dialpad_pound=View",
		"dialog_quit: user_select=Spinner authority_auto=RadioButton authority_decide=RadioButton "
			+ "authority_force_close=RadioButton popup_title=TextView img_chat_close=ImageView btn_ok=Button "
			+ "btn_cancel=Button text_prompt_message=TextView text_select_method=TextView",
		"dialog_settings: btn_img_back=ImageButton image_camera=ImageView "
			+ "radio_camera_facing_front=RadioButton radio_camera_facing_back=RadioButton "
			+ "btn_change_image=com.github.clans.fab.FloatingActionButton image_nocam=ImageView image_mic=ImageView "
			+ "seek_mic=thirdparty.discreteseekbar.DiscreteSeekBar switch_entrance_alarm=Common.UI.SwitchButton "
			+ "switch_block_message=Common.UI.SwitchButton switch_show_toolbar_always=Common.UI.SwitchButton "
			+ "switch_show_lefttoolbar_always=Common.UI.SwitchButton",
		"dialog_sip_call: btn_img_back=ImageButton progressbar=ProgressBar webview=WebView",
		"dialog_stroke_select: pen_stroke_line1=Button pen_stroke_line2=Button pen_stroke_line3=Button "
			+ "pen_stroke_line4=Button pen_stroke_line5=Button",
		"dialog_user_invite: progressbar=ProgressBar btn_img_back=ImageButton webview=WebView",
		"dialog_user_select: user_list=ListView",
		"dialog_userinfo: btn_img_back=ImageButton "
			+ "swipe_refresh_layout_user_info=androidx.swiperefreshlayout.widget.SwipeRefreshLayout "
			+ "recycler_user_info=androidx.recyclerview.widget.RecyclerView text_userinfo=TextView "
			+ "edit_search=EditText button_clear=ImageButton",
		"dialog_volume: image_speaker=ImageView volume_progresswheel=Common.UI.ProgressWheel",
		"dialog_web_login: popup_title=TextView progressbar=Common.UI.SmoothProgressBar "
			+ "img_chat_close=ImageView webview=WebView",
		"floating_video_dialog_dummy: video_layout_001=RelativeLayout video_layout_002=RelativeLayout "
			+ "camera_surfaceview=SurfaceView ds_edittext=DesktopShare.ForwardEditText",
		"floating_video_dialog_m1: video_layout_001=RelativeLayout video_volume_ctrl_01=UI.VolumeMeter "
			+ "video_reporter_image_01=ImageView video_volume_indicator_01=UI.VolumeIndicator "
			+ "video_name_text_01=TextView video_layout_002=RelativeLayout camera_surfaceview=SurfaceView",
		"floating_video_dialog_m2: popup_title=TextView img_chat_close=ImageView "
			+ "video_layout_001=RelativeLayout video_layout_002=RelativeLayout video_volume_ctrl_01=UI.VolumeMeter "
			+ "video_volume_ctrl_02=UI.VolumeMeter video_name_text_01=TextView video_name_text_02=TextView "
			+ "video_reporter_image_01=ImageView video_reporter_image_02=ImageView",
		"fragment_media: frame_container=FrameLayout play_status_text=TextView "
			+ "player_contorl_layout=LinearLayout player_time_running_time=TextView player_time_end_time=TextView "
			+ "player_time_seekbar=SeekBar visualizerView=thirdparty.audiovisualizer.AudioVisualizer "
			+ "video_layout_001=RelativeLayout" + BASE,
		"fragment_media_player: frame_container=FrameLayout play_status_text=TextView "
			+ "player_contorl_layout=LinearLayout player_time_running_time=TextView player_time_end_time=TextView "
			+ "player_time_seekbar=SeekBar visualizerView=thirdparty.audiovisualizer.AudioVisualizer "
			+ "btn_play=RelativeLayout btn_stop=RelativeLayout btn_eject=RelativeLayout img_play=ImageView "
			+ "img_stop=ImageView img_eject=ImageView seek_volume=SeekBar video_layout_001=RelativeLayout" + BASE,
		"fragment_video_fullscreen: video_layout_001=RelativeLayout video_name_text_01=TextView",
		"fragment_video_m10:" + video(10),
		"fragment_video_m10_fixed:" + video(10),
		"fragment_video_m13:" + video(13),
		"fragment_video_m13_fixed:" + video(13),
		"fragment_video_m16:" + video(16),
		"fragment_video_m16_fixed:" + video(16),
		"fragment_video_m2:" + video(2),
		"fragment_video_m2_2:" + video(2),
		"fragment_video_m2_fixed:" + video(2),
		"fragment_video_m2_fixed_2:" + video(2),
		"fragment_video_m4:" + video(4),
		"fragment_video_m4_fixed:" + video(4),
		"fragment_video_m5:" + video(5),
		"fragment_video_m5_2:" + video(5),
		"fragment_video_m5_fixed:" + video(5),
		"fragment_video_m5_fixed_2:" + video(5),
		"fragment_video_m6:" + video(6),
		"fragment_video_m64:" + video(64),
		"fragment_video_m64_fixed:" + video(64),
		"fragment_video_m6_fixed:" + video(6),
		"fragment_video_m72:" + video(72),
		"fragment_video_m72_fixed:" + video(72),
		"fragment_video_m8:" + video(8),
		"fragment_video_m8_fixed:" + video(8),
		"fragment_video_m90:" + video(90),
		"fragment_video_m90_fixed:" + video(90),
		"fragment_video_ma:" + video(4, "video_container=RelativeLayout"),
		"fragment_video_ma_fixed:" + video(4, "video_container=RelativeLayout"),
		"fragment_video_mb:" + video(5, "video_container=RelativeLayout"),
		"fragment_video_mb_fixed:" + video(5, "video_container=RelativeLayout"),
		"fragment_video_mc:" + video(9, "video_container=RelativeLayout"),
		"fragment_video_mc_fixed:" + video(9, "video_container=RelativeLayout"),
		"fragment_video_mhd:" + video(1, "btn_resize=ImageView"),
		"fragment_video_mhd_fixed:" + video(1, "btn_resize=ImageView"),
		"fragment_video_mhdp1:" + video(2),
		"fragment_video_mhdp1_fixed:" + video(2),
		"fragment_whiteboard: whiteboard_layout=RelativeLayout btn_prev=Button btn_show_list=Button "
			+ "btn_next=Button wb_btn_prev=ImageButton wb_btn_next=ImageButton btn_whiteboard_pen=CheckBox "
			+ "btn_whiteboard_stroke=CheckBox btn_whiteboard_color=Whiteboard.ColorCheckBox "
			+ "btn_whiteboard_maskpen=CheckBox btn_whiteboard_check=CheckBox btn_whiteboard_hand=CheckBox "
			+ "btn_whiteboard_eraser=CheckBox btn_whiteboard_alleraser=CheckBox btn_whiteboard_drag=CheckBox "
			+ "toolbar_layout=LinearLayout toolbar_scrollview=HorizontalScrollView frameview=FrameLayout" + BASE,
		"fragment_whiteboard_fixed: whiteboard_layout=RelativeLayout btn_prev=Button btn_show_list=Button "
			+ "btn_next=Button wb_btn_prev=ImageButton wb_btn_next=ImageButton btn_whiteboard_pen=CheckBox "
			+ "btn_whiteboard_stroke=CheckBox btn_whiteboard_color=Whiteboard.ColorCheckBox "
			+ "btn_whiteboard_maskpen=CheckBox btn_whiteboard_check=CheckBox btn_whiteboard_hand=CheckBox "
			+ "btn_whiteboard_eraser=CheckBox btn_whiteboard_alleraser=CheckBox btn_whiteboard_drag=CheckBox "
			+ "toolbar_layout=LinearLayout toolbar_scrollview=HorizontalScrollView frameview=FrameLayout" + BASE,
		"list_item_meeting_info: text_roomno=TextView text_roomcap=TextView text_roomtitle=TextView "
			+ "text_person=TextView img_security=ImageView btn_enter_room=Button",
		"list_item_meeting_user_info: img_usertype=ImageView text_user_name=TextView img_message=ImageView "
			+ "img_create_meeting=ImageView text_position=TextView",
		"list_item_settings_menu: icon=ImageView title=TextView",
		"list_item_settings_menu_footer: version_title=TextView",
		"list_item_user: text1=TextView",
		"list_item_wb_document: btn_delete=Button document_name=TextView",
		"list_item_wb_slide: btn_delete=Button document_name=TextView",
		"menu_whiteboard: document_list=ListView new_slide=Button insert_slide=Button",
		"message_receive_item: profile_image=ImageView recv_message=TextView user_name=TextView",
		"message_send_item: profile_image=ImageView user_name=TextView send_message=TextView",
		"recycleview_row_authority_permission: text_authority=TextView text_authority_detail=TextView "
			+ "switch_authority_speaker=Common.UI.SwitchButton switch_authority_general=Common.UI.SwitchButton",
		"recycleview_row_file_info: img_file_type=ImageView txt_file_name=TextView txt_file_size=TextView "
			+ "btn_file_download=com.github.clans.fab.FloatingActionButton "
			+ "btn_file_delete=com.github.clans.fab.FloatingActionButton",
		"recycleview_row_user_info: layout_initial=RelativeLayout txt_initial=TextView img_user_type=ImageView "
			+ "txt_user_name=TextView txt_authority=TextView "
			+ "btn_send_message=com.github.clans.fab.FloatingActionButton "
			+ "btn_show_menu=com.github.clans.fab.FloatingActionButton",
		"toast_chat: custom_toast_layout_id=ViewGroup text=TextView",
		"toast_error: custom_toast_layout_id=ViewGroup text=TextView",
		"toast_information: custom_toast_layout_id=ViewGroup text=TextView",
		"toast_warning: custom_toast_layout_id=ViewGroup text=TextView",
	};

	private static Class<?> viewClass(String name) throws ClassNotFoundException {
		if (name.startsWith("Common.") || name.startsWith("UI.") || name.startsWith("Whiteboard.") || name.startsWith("DesktopShare."))
			return Class.forName("com.selvevo.VideoOffice." + name);
		if (name.contains("."))
			return Class.forName(name);
		for (String pkg : new String[] { "android.widget.", "android.view.", "android.webkit." }) {
			try {
				return Class.forName(pkg + name);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		throw new ClassNotFoundException(name);
	}

	@Test
	public void everyLayoutHasTheViewsTheCodeLooksUpWithTheirCastClass() throws Exception {
		// VideoConfFragment also finds the slots by the number 2131297053 + i
		assertEquals(2131297053, R.id.vv_a);

		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		StringBuilder failures = new StringBuilder();
		for (String row : LAYOUTS) {
			String layoutName = row.substring(0, row.indexOf(':'));
			View root;
			try {
				root = LayoutInflater.from(context).inflate(R.layout.class.getField(layoutName).getInt(null), new FrameLayout(context), false);
			} catch (Exception | Error e) {
				failures.append(layoutName).append(": ").append(e).append('\n');
				continue;
			}
			for (String item : row.substring(row.indexOf(':') + 1).trim().split("\\s+")) {
				String[] idAndClass = item.split("[=^]");
				String[] idAndCount = idAndClass[0].split("\\+");
				int count = idAndCount.length > 1 ? Integer.parseInt(idAndCount[1]) : 1;
				int id = R.id.class.getField(idAndCount[0]).getInt(null);
				Class<?> cls = viewClass(idAndClass[1]);
				for (int i = 0; i < count; i++) {
					View view = root.findViewById(id + i);
					String what = layoutName + ": " + idAndCount[0] + (count > 1 ? " + " + i : "");
					if (view == null)
						failures.append(what).append(" missing\n");
					else if (!cls.isInstance(view))
						failures.append(what).append(" is a ").append(view.getClass().getName()).append('\n');
					else if (idAndClass.length > 2 && view.getParent().getClass() != viewClass(idAndClass[2]))
						failures.append(what).append(" has a parent ").append(view.getParent().getClass().getName()).append('\n');
				}
			}
		}
		assertEquals("", failures.toString());
	}
}
