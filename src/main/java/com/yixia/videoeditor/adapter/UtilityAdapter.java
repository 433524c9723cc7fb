/*
 * Bridges Java to the native "utility" library: the native methods drive recording, playback,
 * jobs, downloads and effects, while the static CallBack* methods hand audio buffers to an
 * AudioTrack and video frames and progress to one VideoDecodeOnListener. Status reaches the
 * UtilityStatusCallBackListener through a relay: the MessageThread started by GetInstance waits on
 * StatusDispatch(STATUSDISPATCH_NORMALBLOCK) and posts to callBackHandler, whose CallBackStatus
 * reads a JSON batch with StatusDispatch(STATUSDISPATCH_NORMAL) and hands out each entry. Player
 * and listener state sits in static fields shared by every instance. CallBackAudioInit must run
 * before CallBackAudioWriteBuffer, and CallBackVideoInit before frames are passed on.
 */
package com.yixia.videoeditor.adapter;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilityAdapter {

	static {
		// Runs once when the class loads; if the library named "utility" cannot be found, loading
		// throws UnsatisfiedLinkError and no native method here can be used.
		System.loadLibrary("utility");
	}

	// Blocks on the native status queue and forwards each signal to the main thread
	static public class MessageThread extends Thread{
		@Override
		public void run() {
			// Loops until StatusDispatch returns "aborted"; null and empty replies are ignored and
			// the wait repeats, and any other non-empty reply, "signaled" or not, counts as a
			// signal.
			while (true) {
				String msg = GetInstance().StatusDispatch(UtilityAdapter.STATUSDISPATCH_NORMALBLOCK );
				if(msg!=null&&msg.length()>0){
					if(msg.equals(STATUSDISPATCH_BLOCKTYPE_ABORTED))
						break;
					// Dropping a pending what=0 message first keeps at most one refresh queued, so
					// a burst of signals yields one CallBackStatus run, which reads whatever batch
					// is waiting then.
					callBackHandler.removeMessages(0);						
					callBackHandler.sendEmptyMessage(0);						
				}
			}
		}
	}
	
	/**
	 * EXTVALUE_NOTUSE is 0 and opens several groups below, so e.g. EXTVALUE_SDCARDSTATUS_READY and
	 * EXTVALUE_UPLOADSETTING_AUTO are both 0 and are told apart only by the EXTTYPE_* passed with
	 * them to SetExtData.
	 */
	public static final String EXTSTRING_NOTUSE = "";
	public static final int EXTVALUE_NOTUSE = 0;
	
	public static final int EXTTYPE_INFO = 1;		
	public static final int EXTVALUE_INFO_LOGINTOKEN = EXTVALUE_NOTUSE;
			
	public static final int EXTTYPE_FILEPATH = 3;	
	public static final int EXTVALUE_FILEPATH_PHOTOPATH = EXTVALUE_NOTUSE;
	public static final int EXTVALUE_FILEPATH_VIDEOPATH = 1;
	public static final int EXTVALUE_FILEPATH_DATAPATH = 2;
	public static final int EXTVALUE_FILEPATH_IMAGEPATH = 3;
	public static final int EXTVALUE_FILEPATH_DBFILENAME  = 4;
	public static final int EXTVALUE_FILEPATH_LOCALFILEPATH  = 5;
	public static final int EXTVALUE_FILEPATH_LOCALFILEEXT = 6;
	public static final int EXTVALUE_FILEPATH_LOGPATH = 7;
	
	public static final int EXTTYPE_DEVICENAME = 4;
		
	public static final int EXTTYPE_NETWORKSTATUS = 5;
	public static final int EXTVALUE_NETWORKSTATUS_NONE = 0;
	public static final int EXTVALUE_NETWORKSTATUS_3G = 2;
	public static final int EXTVALUE_NETWORKSTATUS_WIFI = 3;
	public static final int EXTVALUE_NETWORKSTATUS_GPRS = 1;
	
	public static final int EXTTYPE_SDCARDSTATUS = 6;
	public static final int EXTVALUE_SDCARDSTATUS_READY = EXTVALUE_NOTUSE;
	public static final int EXTVALUE_SDCARDSTATUS_NOTFOUND = 1;
	
	public static final int EXTTYPE_UPLOADSETTING = 7;
	public static final int EXTVALUE_UPLOADSETTING_AUTO = EXTVALUE_NOTUSE;
	public static final int EXTVALUE_UPLOADSETTING_WIFIONLY = 1;
	public static final int EXTVALUE_UPLOADSETTING_ALWAYS = 2;
	
	public static final int EXTTYPE_VENDORSETTING = 8;
	
	
	public static final int BASE_VIDEO_WIDTH = 352;		//	base video width
	public static final int BASE_VIDEO_HEIGHT = 288;	//	base video height
	
	/**
	 * When combined with | into Init's initparam, the audio data values 0x01 to 0x04 are not
	 * separate bits: 0x01|0x02 already equals 0x03, so at most one of them belongs in a mask. The
	 * rest are distinct bits, e.g. 16 kHz audio with AAC, YUV420SP and H264 gives
	 * 0x03|0x10|0x100|0x2000 = 0x2113.
	 */
	public static final int CAPABILITY_AUDIODATA_PCM_44100_1_16BIT = 0x01;	//	[0x01]- AUDIODATA_PCM_44100_1_16BIT
	public static final int CAPABILITY_AUDIODATA_PCM_22050_1_16BIT = 0x02;	//	[0x02]- AUDIODATA_PCM_22050_1_16BIT
	public static final int CAPABILITY_AUDIODATA_PCM_16000_1_16BIT = 0x03;  //	[0x03]- AUDIODATA_PCM_16000_1_16BIT
	public static final int CAPABILITY_AUDIODATA_PCM_8000_1_16BIT  = 0x04;	//	[0x04]- AUDIODATA_PCM_8000_1_16BIT
	public static final int CAPABILITY_AUDIOENCODE_AAC = 0x10;				//	[0x10]- audio encoding format - AAC
	
	public static final int CAPABILITY_VIDEODATA_YUV420SP = 0x100;			//	[0x0100]-Video capture format - YUV420SP
	public static final int CAPABILITY_VIDEOENCODE_H263_BASE_PROFILE = 0x1000;	//	[0x1000]-Video encoding format - H263@BASE
	public static final int CAPABILITY_VIDEOENCODE_H264_BASE_PROFILE = 0x2000;	//	[0x2000]-Video encoding format - H264@BASE
	
	public static final int CAPABILITY_ENABLE_LOG = 0x10000;				//	[0x10000]- output log
	public static final int CAPABILITY_USE_HUDIE_API = 0x20000;				//	[0x20000]- use hudie api

	/**
	 * CallBackStatus passes each entry's act field as OnCallBackMessage's action and its status
	 * field as code; STATUSACTION_* and the STATUS_* groups below give names to such values.
	 */
	public static final int STATUSACTION_UIUPDATE = 1;
	public static final int STATUSACTION_REPORT = 2;
	public static final int STATUSACTION_ERRORMSG = 3;
	public static final int STATUSACTION_HINTMSG = 4;
	public static final int STATUSACTION_VIDEOSTATUSMSG = 5;
	public static final int STATUSACTION_EXECUTEACTION = 6; 
	public static final int STATUSACTION_JOBOPERATIONFINISH = 7; 
	public static final int STATUSACTION_DOWNLOADSTATUSMSG = 8; 
	public static final int STATUSACTION_JAVACALL = 0x250;
	
	public static final int STATUS_UIUPDATE_IDLIVETEXT = 1;            
	public static final int STATUS_UIUPDATE_IDTIMINGTEXT = 2;           
	public static final int STATUS_UIUPDATE_IDSTATUSTEXT = 3;
	public static final int STATUS_UIUPDATE_LOCALVIDEOCHANGED = 4;
	
	public static final int STATUS_REPORT_LIVESTARTTIME = 1;	  		// livestarttime	
	public static final int STATUS_REPORT_LIVEMEMORYUSE = 2;	  		// livememoryuse
	public static final int STATUS_REPORT_LIVEFILESIZE = 3;				// livefilesize
	public static final int STATUS_REPORT_LIVEUPLOADSPEED = 4;			// liveuploadspeed	
	public static final int STATUS_REPORT_LIVETOKEN = 5;				// livetoken	
	public static final int STATUS_REPORT_LIVEGUID = 6;					// liveguid	
	public static final int STATUS_REPORT_LIVESNAPFILE = 7;				// livesnapfile	

	public static final int STATUS_REPORT_LIVEUPLOADEDSIZE = 8;			// liveuploadedsize
	public static final int STATUS_REPORT_LIVEVIDEOFILE = 9;			// livevideofile	
	public static final int STATUS_REPORT_3GFIRSTTIME = 10;				// use3gfirstreporttime	
	
	public static final int STATUS_ERRORMSG_DBERROR = 0;		        // db error
	public static final int STATUS_ERRORMSG_OUTPUTFLVERROR = 1;         // output flv error
	public static final int STATUS_ERRORMSG_REQUESTLIVEERROR = 2;	
	public static final int STATUS_ERRORMSG_FILENOTFOUND = 3;			// file not found	
	public static final int STATUS_ERRORMSG_UNKNOWNFILEFORMAT = 4;		// unknown file format	
	public static final int STATUS_ERRORMSG_STREAMNOTFOUND = 5;			// stream not found	
	public static final int STATUS_ERRORMSG_CODECNOTFOUND = 6;			// codec not found	
	public static final int STATUS_ERRORMSG_DECODER_INTERROR = 7;		// decoder_int error
	public static final int STATUS_ERRORMSG_ENCODER_INTERROR= 8;        // encoder_int error

	public static final int STATUS_HINTMSG_ENCODEFRAMERATEDOWN = 0;
	public static final int STATUS_HINTMSG_SNAPFAILED = 1;
	
	public static final int STATUS_EXECUTEACTION_SHAREMSGTOWEIBO = 0;
	
	
	
	/**
	 * STATUSDISPATCH_NORMAL is read by CallBackStatus as a JSON batch, NORMALBLOCK by
	 * MessageThread, which stops only on the ABORTED string, and USECODEC by isUseHardwareCamera,
	 * compared against the SOFTWARE string.
	 */
	public static final int STATUSDISPATCH_NORMAL = 0;		// return report status msg
	public static final int STATUSDISPATCH_LIVEREPORT = 1;	// return live report msg
	public static final int STATUSDISPATCH_NORMALBLOCK = 2;
	public static final int STATUSDISPATCH_LIVEPROGRESS = 3;
	public static final int STATUSDISPATCH_CPUINFO = 4;      // return cpuinfo
	public static final int STATUSDISPATCH_USECODEC = 5; // return current codec  - "software" , "hardware"
	public static final int STATUSDISPATCH_ISUPLOADING = 6; // return current upload status
	public static final String STATUSDISPATCH_BLOCKTYPE_SIGNALED = "signaled";
	public static final String STATUSDISPATCH_BLOCKTYPE_ABORTED = "aborted";
	public static final String STATUSDISPATCH_USECODEC_SOFTWARE = "software";
	public static final String STATUSDISPATCH_USECODEC_HARDWARE = "hardware";
	
	public static final int STATUS_VIDEOSTATUSMSG_UPLOADSTATUSCHANGE = 2;
	public static final int STATUS_VIDEOSTATUSMSG_LOCALVIDEOTITLECHANGED = 3;
	public static final int STATUS_VIDEOSTATUSMSG_LOCALVIDEOUPDATED = 4;
	public static final int STATUS_VIDEOSTATUSMSG_FIRSTFINISHCOMMITFINISHED = 7;
	
	public static final int STATUS_UPLOADSTATUS_NONE = 0;
	public static final int STATUS_UPLOADSTATUS_WAITLIVE = 1;
	public static final int STATUS_UPLOADSTATUS_WAITUPLOAD = 2;
	public static final int STATUS_UPLOADSTATUS_FINISH = 3;
	public static final int STATUS_UPLOADSTATUS_PAUSE = 4;
	
	public static final int STATUS_VIDEOSTATUSMSG_SHAREWITHCHANGED = 5;

	public static final String STATUS_VIDEOSTATUSMSG_OFF = "off";
	public static final String STATUS_VIDEOSTATUSMSG_SIM = "sim";
	public static final String STATUS_VIDEOSTATUSMSG_ALL = "all";
	public static final int STATUS_VIDEOSTATUSMSG_UPLOADPROCESSINFO = 0;
	public static final int STATUS_VIDEOSTATUSMSG_UPLOADPROGRESS = 1;

	public static final int STATUS_JAVACALL_REUPLOAD = 0x99;
	

	public static final int PLAYERMODE_LOCALFILE = 0;
	public static final int PLAYERMODE_HTTPFILE = 1;
	
	
	public static final int RECORDMODE_RECORD = 0x20;
	public static final int RECORDMODE_LIVE = 0x21;
	public static final int PLAYBACKMODE_PLAY = 0x22;
	public static final int RECORDMODE_STOP = 0x23;
	public static final int RECORDMODE_VIDEOSIGN = 0x24;
	public static final int RECORDMODE_SOFTRECORD = 0x25;
	public static final int RECORDMODE_SOFTLIVE = 0x26;
	public static final int RECORDMODE_SOFTSTOP = 0x27;

	public static final int JOBID_ENCODE = 0x01;
	public static final int JOBID_UPLOAD = 0x02;


	public static final int JOB_OPERATION_START = 1;
	public static final int JOB_OPERATION_STOP = 2;
	public static final int JOB_OPERATION_DELETEUPLOADPROCESS = 3;
	public static final int JOB_OPERATION_DELETEFILE = 4;
	public static final int JOB_OPERATION_ADDCOMMITURL = 5;
	public static final int JOB_OPERATION_CHANGETITLE = 6;
	public static final int JOB_OPERATION_ADDFINISHCOMMITURL = 7;
	public static final int JOB_OPERATION_REQUESTDATA = 8;
	public static final int JOB_OPERATION_CHANGETITLEANDCOMMIT = 9;
	public static final int JOB_OPERATION_SETUPSHAREWITH = 10;
	public static final int JOB_OPERATION_APPENDTOSTARTLIST = 11;
	public static final int JOB_OPERATION_DELETEVIDEO = 12;
	public static final int JOB_OPERATION_UPDATEDATA = 13;
	public static final int JOB_OPERATION_REQUESTDOWNLOADDATA = 14;
	public static final int JOB_OPERATION_UPDATEDOWNLOADDATA = 15;

	public static final String JOB_OPERATION_EXTDATA_NOTUSE = "";
	/**
	 * These two end in "guid=", so appending a guid gives a complete string, e.g. the prefix plus
	 * abc ends in guid=abc.
	 */
	public static final String JOB_OPERATION_EXTDATA_ACTION_DELETE_FILE = "action://deletefile?guid=";
	public static final String JOB_OPERATION_EXTDATA_ACTION_DELETE_VIDEO = "action://deletevideo?guid=";
	public static final String JOB_OPERATION_EXTDATA_REQUEST_SCID = "uploadtoken";
	public static final String JOB_OPERATION_EXTDATA_REQUEST_USERTOKEN = "usertoken";
	public static final String JOB_OPERATION_EXTDATA_REQUEST_TITILE = "title";
	public static final String JOB_OPERATION_EXTDATA_REQUEST_SNAPPATH = "localimg";
	public static final String JOB_OPERATION_EXTDATA_REQUEST_LENGTH = "length"; 
	public static final String JOB_OPERATION_EXTDATA_REQUEST_VIDEOFILE = "filename";

	public static final String DOWNLOADGETJOB_URL = "http";
	public static final String DOWNLOADGETJOB_LOCALPATH = "filename";
	public static final String DOWNLOADGETJOB_LRCJSON = "lrcjson";
	public static final String DOWNLOADEDLIST_FILETER_DOWNLOADING = "state=1";
	public static final String DOWNLOADEDLIST_FILETER_DOWNLOADFAILED = "state=0";
	public static final String DOWNLOADEDLIST_FILETER_DOWNLOADED = "state=2";
	

	/**
	 * The low two bits, taken with SENSOREVENT_ACCELEROMASK, hold one of four accelerometer
	 * positions 0 to 3, while CHANGED (0x04) and AUTOFOCUS (0x08) are separate flag bits; e.g.
	 * 0x06 & 0x03 = 0x02, ACCELERORV, with the changed bit set.
	 */
	public static final int SENSOREVENT_ACCELEROMASK = 0x03;
	public static final int SENSOREVENT_ACCELEROV = 0x00;
	public static final int SENSOREVENT_ACCELERORH = 0x01;
	public static final int SENSOREVENT_ACCELERORV = 0x02;
	public static final int SENSOREVENT_ACCELEROH = 0x03;
	public static final int SENSOREVENT_ACCELEROCHANGED = 0x04;
	public static final int SENSOREVENT_AUTOFOCUS = 0x08;

	public static final int EFFECT_DEFAULT = 0;// 默认
	public static final int EFFECT_NOT_CHANGE = -1;// 不变
	public static final int EFFECT_MODE_BASE = 10;
	
	
	/**
	 * Singleton instance and its status thread, both set only by the first GetInstance call and
	 * never cleared here.
	 */
	static UtilityAdapter adapter = null;
	static MessageThread msgthread = null;
	

	
	//
	// Interface as video decode listener
	//---------------------------------------------	
	public interface VideoDecodeOnListener{
        void ProgressHandler(int cursec, int cachesec, int totalsec);

        /**
         * buffer is the same array CallBackVideoInit allocated and returned, not a copy, holding
         * width*height ints.
         */
        void VideoDecodingHandler(int[] buffer, int width, int height);

        void GotVideoSize(int width, int height);

        void BufferStateHandler(int bufferingState);

        /**
         * Called from CallBackQuit, including the quit CallBackAudioInit runs before replacing an
         * existing track.
         */
        void FinishHandler();
	}	
	
	//
	// Interface as status receiver
	//--------------------------------------------	
	public interface UtilityStatusCallBackListener{
		/**
		 * Reached once per JSON entry from CallBackStatus, on callBackHandler's thread, and
		 * directly from PutMessageToStatusListener on the caller's thread.
		 */
		public void OnCallBackMessage(int action, int code, String msg1, String msg2);
	}
	
	
	//
	// Status and Interface
	//---------------------------------------------
	private static UtilityStatusCallBackListener statusListener = null;
	/**
	 * Track made by CallBackAudioInit; null before it and after CallBackQuit, which
	 * PlayerStartPause checks for.
	 */
	private static AudioTrack at = null;
	/**
	 * Byte buffer returned by CallBackAudioInit, sized like the track buffer;
	 * CallBackAudioWriteBuffer plays its first datasize bytes.
	 */
	private static byte[] audiobuf = null;
	private static int[] videobuf = null;
	/**
	 * Frame size set by CallBackVideoInit and also by PlayerStartPlay; whichever ran last is what
	 * VideoDecodingHandler receives.
	 */
	private static int videow = 0;
	private static int videoh = 0;
	private static VideoDecodeOnListener videoDecodeOnListener = null;

	//
	//   AudioTrack Interface
	//
	/**
	*   AudioTrack init from native, asign buffer and alloc buffer data
	*   @param  frequency      - 采样率频率: 指Sample数据每秒被采样的次数，采样频率越高，则被存储的声音波形在时间轴的表示越细腻，相对所需空间也更多，常用的3个采样频率：44.1kHz，22.05kHz和11.025kHz
	*   @param  audioformat    - 采样精度:  量化时，每个采样点能够表示的数据范围，精度越高，那么它的动态范围越大，相对所需的空间也更多，常用的有8 bits和16 bits
	*   @param  channel        - 是否立体声
	*   @param  desiredframes  - 期望的帧数
	*   @return audio data buffer
	*/
 	public static Object CallBackAudioInit(int frequency, int audioformat, boolean channel, int desiredframes)
	{
		// channel true selects stereo, false mono; audioformat 8 selects 8-bit PCM and any other
		// value, such as 16, keeps 16-bit.
		int channelconfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		if(channel)
			channelconfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		int audform = AudioFormat.ENCODING_PCM_16BIT;
		if(audioformat == 8)
			audform = AudioFormat.ENCODING_PCM_8BIT;
		// Eight times the platform minimum, e.g. a minimum of 3528 bytes gives 28224; for
		// unsupported parameters getMinBufferSize returns a negative error code, which stays
		// negative here and makes the AudioTrack constructor throw.
		int buffersize = AudioTrack.getMinBufferSize(frequency, channelconfig, audform)*8;
		if(at!=null)
		{
			// Replacing a track goes through CallBackQuit, which also drops videobuf and fires
			// FinishHandler on the video listener.
			CallBackQuit();
		}
		at = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelconfig, audform, buffersize, AudioTrack.MODE_STREAM);
		// Started at once so that, in stream mode, each later write plays as soon as it is queued.
		at.play();
		// The returned array matches the track buffer size, so a later write of up to buffersize
		// bytes fits in it.
		audiobuf = new byte[buffersize];
		return audiobuf;
	}
	
	/**
	*   AudioTrack quit
	*/
	public static void CallBackQuit()
	{
		if(at!=null)
		{
			at.stop();
			at.release();
			// The track is stopped, released and dropped, so audio calls after this find no track.
			at = null;
		}
		// Only these references are dropped; arrays already handed out stay usable by whoever
		// holds them.
		if(audiobuf!=null)
			audiobuf = null;
		if(videobuf!=null)
			videobuf = null;
		if(videoDecodeOnListener!=null)
			videoDecodeOnListener.FinishHandler();
	}
	
	/**
	*   AudioTrack write data
	*   @param  datasize - write datasize
	*   @return written size
	*/
	public static int CallBackAudioWriteBuffer(int datasize)
	{
		// Needs a prior CallBackAudioInit and 0 <= datasize <= audiobuf.length; in stream mode
		// write blocks until the bytes are queued and returns the count written or a negative
		// error code.
		return at.write(audiobuf, 0, datasize);
	}
	
	
	//
	//   Video decode Interface
	//
	/**
	*   Video init from native, asign buffer and alloc buffer data
	*   @param  width  - video frame width
	*   @param  height - video frameheight
	*   @return video data buffer
	*/
	public static Object CallBackVideoInit(int width, int height)
	{
		videow = width;
		videoh = height;
		// A fresh int per pixel on every call, e.g. 352 by 288 gives 101376 ints; the old array is
		// just dropped, and the listener learns the new size before the array is returned.
		videobuf = new int[videow*videoh];
		if(videoDecodeOnListener!=null)
			videoDecodeOnListener.GotVideoSize(width, height);
		return videobuf; 
	}	
	
	/**
	*   Video decoding handler
	*/
	public static void CallBackVideoWriteBuffer()
	{
		// Passes the whole buffer with videow and videoh; without a listener the frame is ignored.
		if(videoDecodeOnListener!=null)
			videoDecodeOnListener.VideoDecodingHandler(videobuf, videow, videoh);
	}	
	
	public static void CallBackEventBufferState(int bufferingState)
	{
		if(videoDecodeOnListener!=null)
			videoDecodeOnListener.BufferStateHandler(bufferingState);
	}
	
	public static void CallBackEventProgress(int cursec, int cachesec, int totalsec)
	{
		// cursec and cachesec are divided by 1000 with truncation, e.g. 12500 becomes 12, while
		// totalsec is passed unchanged.
		if(videoDecodeOnListener!=null)
			videoDecodeOnListener.ProgressHandler(cursec/1000, cachesec/1000, totalsec);
	}
	
	/**
	 * Does nothing; listeners get FinishHandler only through CallBackQuit.
	 */
	public static void CallBackEventFinish()
	{
		
	}
	

	//
	//   Call back status and message
	//---------------------------------------------
	public static void PutMessageToStatusListener(int action, int code, String msg1, String msg2)
	{
		// Delivers one message on the calling thread, bypassing the JSON batch and
		// callBackHandler; it is dropped when no listener is set.
		if(statusListener!=null)
			statusListener.OnCallBackMessage(action, code, msg1, msg2);
	}

	/**
	*   Get call back status message json array and dispatch 
	*/
	public static void CallBackStatus()
	{
		try
		{
			// Expects {"msg":[{"act":..,"status":..,"msg":..,"msg2":..},...]}; e.g. one entry with
			// act 1, status 3, msg "a" and msg2 "" becomes OnCallBackMessage(1, 3, "a", ""). A
			// null or empty reply delivers nothing.
			String msg = UtilityAdapter.GetInstance().StatusDispatch(UtilityAdapter.STATUSDISPATCH_NORMAL);
			if(msg!=null&&msg.length()>0)
			{
				 JSONObject jobj = new JSONObject(msg);
			     JSONArray ar = jobj.getJSONArray("msg");    
			     // Entries go out in array order; a missing key or a non-numeric act or status
			     // throws JSONException, which ends the loop at that entry, so earlier entries
			     // stay delivered and later ones in the batch are not.
			     for(int i = 0; i < ar.length(); i++)  
			     {          
			    	 JSONObject subobj = ar.getJSONObject(i);
			    	 int act = subobj.getInt("act");
			    	 int status = subobj.getInt("status");
			    	 String msg1 = subobj.getString("msg");
			    	 String msg2 = subobj.getString("msg2");
			    	 
					if(statusListener!=null)
						statusListener.OnCallBackMessage(act, status, msg1, msg2);
			     }  
			}
		}catch (JSONException e) {
		}
			
	}


	
	
	/**
	 * new Handler() binds to the Looper of the thread that first loads this class, so that thread
	 * needs one or the constructor throws; CallBackStatus then always runs on that thread.
	 */
	static private Handler callBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CallBackStatus();
		}
	};
	
	
	
	public static UtilityAdapter GetInstance()
	{
		// The first call creates the instance and starts the single MessageThread; adapter is set
		// before start, so the thread's own GetInstance calls return this instance instead of
		// starting another.
		if(UtilityAdapter.adapter==null)
		{
			UtilityAdapter.adapter = new UtilityAdapter();
			msgthread = new MessageThread();
			msgthread.start();
			return UtilityAdapter.adapter;
		}
		else
			return UtilityAdapter.adapter;
	}
	
	public boolean isUseHardwareCamera()
	{
		// Any reply other than "software", not only "hardware", counts as hardware.
		return !StatusDispatch(UtilityAdapter.STATUSDISPATCH_USECODEC).equals(UtilityAdapter.STATUSDISPATCH_USECODEC_SOFTWARE);
	}
	
	public void PlayerStartPlay(String src, int offsettime, int width, int height)
	{
		// width and height are passed on to PlayerPlay and are also stored as the video size.
		videow = width;
		videoh = height;
		PlayerPlay(src, offsettime, width, height);
	}
	
	public void PlayerStartPause(boolean pause)
	{
		// The Java-side track is paused or resumed first, then the native player; with no track
		// only the native call happens.
		if(at!=null)
		{
			if(pause)
				at.pause();
			else
				at.play();
		}
		PlayerPause(pause);
	}
	
	public void setStatusCallBackListener(UtilityStatusCallBackListener statusListener)
	{
		// Assigns a static field through this, so one listener serves every instance and the
		// static callbacks; a later call replaces it and null stops delivery.
		this.statusListener = statusListener;
	}
	
	public void setVideoDecodeOnListener(VideoDecodeOnListener videoListener)
	{
		// Shared statically like the status listener; null makes each video callback here skip the
		// listener.
		this.videoDecodeOnListener = videoListener;
	}
	

	
	
	public native void Init(int initparam, int samplingrate, int samplebit, int stereo, int videoformat);	
	//
	// Initialize utility
	// initparam = capability param (CAPABILITY_*)

	public native void Uninit();
	//
	// Uninitialize utility
	
	public native void StartJob(int jobid); 
	//
	// jobid - JOBID_ENCODE, JOBID_UPLOAD
	//

	public native void StopJob(int jobid);
	//
	// jobid - JOBID_ENCODE, JOBID_UPLOAD
	//
	
	public native void SetEffect(int xadc,int yadc,int zadc,int xrotate,int singleflip); 

	//
	// Video param
	//

	public native void TakePhoto(byte[] raw, int orientation, int offsettime);
	//
	// 拍照
	// @pram orientation 照片方向

	public native void RenderPreview(byte[] raw, long createtime);
	//
	// 预览界面数据处理
	//

	public native void RenderSoundEffect(byte[] raw, long createtime);
	//
	// 进行预览界面音效处理
	//

	public native void SetExtData(int type, String value, int data); 
	//
	// 设置各种参数
	// type - EXTTYPE_*
	// value - data string value
	// data - data int value
	//

	public native String JobOperation(String guid, int operation, String values); 
	//
	// 任务操作 (JOB_OPERATION_*)
	//
	
	public native String StatusDispatch(int type);
	//
	// Multithread
	// type = STATUSDISPATCH_*
	//
	public native int HitPositionSensor(int x, int y);
	//
	// 位置取得
	// @pram - x number
	// @pram - y number
	// @return int
	//	

	public native int OrientationSensor(int accelerometerChanged, int azimuth, int pitch );
	//
	// 重力感应位置取得
	// @pram - 加速器状态, 取值见 SENSOREVENT_*
	// @return int 
	//	
	
	public native void glInit(SurfaceView v, SurfaceHolder holder);
	public native void glChange(int mode);
	
	
	public native String ImportFile(String localfilename);

	/**
	 * Private; PlayerStartPlay is the way in, and it records width and height first.
	 */
	private native void PlayerPlay(String src, int offsettime, int width, int height);
	//
	// 播放
	//       @pram - 播放文件地址
	//		@pram - 开始偏移时间(播放开始时间偏移) 
	//		@pram - 视频宽高
	//
	public native void PlayerPause(boolean pause);
	
	public native void PlayerStop();

	public native void PlayerSeek(int seektime); 
	//
	// 进度条跳转
	//		@pram 跳转时间
	//
	public native String GetLocalMediaList(int start, int span);
	//
	// 取得本地视频列表
	// @param start-跳过的记录数
	// @param span-获取的条数
	// @return 视频信息
	//

	public native void DownloadAddJob(String downlink, String lrcfilejson); 
	public native void DownloadDeleteJob(String guid);
	public native String GetDownloadedList(int start, int span, String condition);
	public native String DownloadGetJobFile(String guid, String option);
	public native void DownloadContinueDownload(); 

	public native void EffectStart(String filepath, String backpath, int mode);
	//
	// 开始视频处理
	//
	public native void EffectStop();
	public native int EffectGetPreviewData(int[] preview, long timestamp);
	public native void EffectSetEffect(int effectid, int effectdata1, long timestamp);
	public native void EffectInit(int w, int h);
	public native void EffectUnInit();

}
