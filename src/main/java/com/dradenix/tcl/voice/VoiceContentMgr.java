/*
 * Builds the ordered list of clip file names for a spoken weather announcement, and a second list
 * for its background track, from the current city's voice settings. It then starts a download task
 * for those clips against the city's chosen domain. prepareVoiceFiles must run first, because it
 * fills voiceContents and backgroundContents, which combineForecastVoice and
 * combineBackgroundVoice read later. Each combine method copies a listed clip from the download
 * directory into the cache directory when the cached copy is empty. It then joins the cached files
 * byte by byte into one private app file, Voice_forecast.mp3 or Voice_bg.mp3, and reports a status
 * code in CombineResult.
 */
package com.dradenix.tcl.voice;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.Advertisement;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.FileUtil;
import com.dradenix.tcl.util.MediaUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VoiceContentMgr {
	static final String TAG = VoiceContentMgr.class.getSimpleName();
	/**
	 * Shared instance created by the first getInstance call; the Context from that call is the one
	 * every later file operation uses.
	 */
	private static VoiceContentMgr instance;
	final Context context;
	final ArrayList<String> voiceContents = new ArrayList<String>(); // voice播放队列
	final ArrayList<String> backgroundContents = new ArrayList<String>(); // 背景音乐播放队列
	/**
	 * Replaced on each prepareVoiceFiles call; this class only reports failure to it, through
	 * onPrepareResult(false).
	 */
	OnPrepareFileListener listener;

	private VoiceContentMgr(Context context) {
		this.context = context;
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static VoiceContentMgr getInstance(Context context) {
		if (instance == null) {
			instance = new VoiceContentMgr(context);
		}
		return instance;
	}

	/**
	 * 构建一个voice列表并下载播放顺序中的文件
	 * 
	 * @param isSequence
	 *            是否展开#...#中的本地片段
	 */
	public void prepareVoiceFiles(Context context, boolean isSequence, OnPrepareFileListener listener) {
		this.listener = listener;
		try {
			// Clearing both queues first makes each call replace the lists from an earlier
			// preparation instead of appending to them.
			voiceContents.clear();
			backgroundContents.clear();
			FileUtil.makeDirs(VoiceConstants.VOICE_DOWNLOAD_DIR);
			final CityWeatherInfo info = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
			MojiLog.debug(TAG, "mVoice = " + info.mVoice.toString());
			// sequence中填写播放顺序
			String[] sequence = info.mVoice.sequence.split(",");
			// background中填写背景音播放队列
			String[] background = info.mVoice.background.split(",");

			for (int i = 0; i < sequence.length; i++) {
				// 加入bless到voiceContents中
				if (sequence[i].startsWith("{bless}")) {
					// The greeting replaces the marker in place, so the result must still end in
					// .mp3 and pass isVoiceFileName to be queued, e.g. "{bless}_zh_1.mp3" at 07:00
					// becomes "good_morning_zh_1.mp3".
					sequence[i] = sequence[i].replace("{bless}", getGreeting());
				}
				// An entry wrapped in # is a group; when isSequence is false the whole group is
				// dropped rather than queued as a file name.
				if (sequence[i].startsWith("#") && sequence[i].endsWith("#")) {
					// #...#中的片段按;拆分后加入voiceContents中
					if (isSequence) {
						// Example: "#a.mp3;{time};b.mp3#" queues a.mp3, then the spoken-time
						// clips, then b.mp3, in that order; other pieces are skipped.
						String[] mStrings = sequence[i].substring(1, sequence[i].length() - 1).split(";");
						for (String str : mStrings) {
							if (str.equals("{time}")) {
								ArrayList<String> voiceContent = new ArrayList<String>();
								// The language picks the clip builder, and any language other than
								// HK or TW gets the CN list.
								switch (Gl.getVoiceLanguage(false)) {
								case CN:
									voiceContent = buildZhVoiceList();
									break;
								case HK:
									voiceContent = buildHkVoiceList();
									break;
								case TW:
									voiceContent = buildTwVoiceList();
									break;
								default:
									voiceContent = buildZhVoiceList();
									break;
								}
								voiceContents.addAll(voiceContent);
							} else if (str.endsWith(".mp3") && isVoiceFileName(str))
								voiceContents.add(str);
						}
					}
				} else if (sequence[i].endsWith(".mp3") && isVoiceFileName(sequence[i])) {
					// A plain entry is queued only if it ends in .mp3 and stays inside both voice
					// directories; anything else is skipped without notice.
					voiceContents.add(sequence[i]);
				}
			}

			// 背景音队列只保留mp3文件
			for (String s : background) {
				if (s.endsWith(".mp3") && isVoiceFileName(s)) {
					backgroundContents.add(s);
				}
			}

			// domain形如"x<序号>"，序号对应mDomainList中的下载地址
			int domain = Integer.parseInt(info.mVoice.domain.substring(1));
			// Example: domain "x2" selects the third entry of mDomainList; a non-numeric suffix or
			// an index outside the list throws, and the catch reports failure.
			final String domainString = info.mDomainList.get(domain);
			// Started only after both queues are final, so the task sees the complete lists.
			new VoiceDownloadTask(this, context, domainString).execute();

		} catch (Exception e) {
			// Any failure in preparation ends here, including missing voice settings, and the
			// listener is told false.
			MojiLog.error(TAG, "prepare voice file Exception", e);
			if (this.listener != null) {
				this.listener.onPrepareResult(false);
			}
		}
	}

	/**
	 * A name is accepted only when, joined to each directory and canonicalized, it still lies
	 * inside both the download and the cache directory, so a name such as "../x.mp3" is rejected
	 * before the combine methods use it as a path.
	 */
	private static boolean isVoiceFileName(String name) {
		return isInsideDir(VoiceConstants.VOICE_DOWNLOAD_DIR, name) && isInsideDir(VoiceConstants.VOICE_CACHE_DIR, name);
	}

	private static boolean isInsideDir(String dir, String name) {
		try {
			// The trailing separator keeps a sibling directory whose name merely starts with the
			// same text from matching.
			String base = new File(dir).getCanonicalPath() + File.separator;
			return new File(dir + name).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A name whose canonical path cannot be resolved counts as outside.
			return false;
		}
	}

	/**
	 * Builds the TW time clips; hours 2, 5 and 9 use a single dedicated clip instead of number
	 * plus unit. Example 14:07: afternoon_tw_1, hour2_tw_1, 0_tw_1, 7_tw_1, minute_tw_1; at 15:00:
	 * afternoon_tw_1, 3_tw_1, hour00_tw_1.
	 */
	private ArrayList<String> buildTwVoiceList() {
		ArrayList<String> contents = new ArrayList<String>();
		String time = getTimePeriodPrefix();
		contents.add(time);

		Calendar cal = Calendar.getInstance();
		int hour = getHour12(cal);
		int minute = getMinute(cal);
		if (minute == 0) {
			if (hour == 2) {
				contents.add("hour200_tw_1.mp3");
			} else if (hour == 5) {
				contents.add("hour500_tw_1.mp3");
			} else if (hour == 9) {
				contents.add("hour900_tw_1.mp3");
			} else {
				contents.add(hour + "_tw_1.mp3");
				contents.add("hour00_tw_1.mp3");
			}
		} else {
			if (hour == 2) {
				contents.add("hour2_tw_1.mp3");
			} else if (hour == 5) {
				contents.add("hour5_tw_1.mp3");
			} else if (hour == 9) {
				contents.add("hour9_tw_1.mp3");
			} else {
				contents.add(hour + "_tw_1.mp3");
				contents.add("hour_tw_1.mp3");
			}
			// Minutes below 10 get a leading zero clip, so 5 is spoken as "0" then "5".
			if (minute < 10) {
				contents.add("0_tw_1.mp3");
			}
			contents.add(minute + "_tw_1.mp3");
			contents.add("minute_tw_1.mp3");
		}

		return contents;
	}

	/**
	 * HK always speaks the hour number, then either the on-the-hour clip or the unit, minute and
	 * minute-unit clips. Example 12:30: noon_hk_1, 12_hk_1, hour_hk_1, 30_hk_1, minute_hk_1.
	 */
	private ArrayList<String> buildHkVoiceList() {
		ArrayList<String> contents = new ArrayList<String>();

		String time = getTimePeriodPrefix();
		contents.add(time);

		Calendar cal = Calendar.getInstance();
		int hour = getHour12(cal);
		int minute = getMinute(cal);
		// 添加小时
		contents.add(hour + "_hk_1.mp3");
		if (minute == 0) {
			contents.add("hour00_hk_1.mp3");
		} else {
			contents.add("hour_hk_1.mp3");
			if (minute < 10) {
				contents.add("0_hk_1.mp3");
			}
			contents.add(minute + "_hk_1.mp3");
			contents.add("minute_hk_1.mp3");
		}
		return contents;
	}

	/**
	 * Like the HK list, except that hour 2 has its own clip. Example 02:00: morning_zh_1,
	 * hour2_zh_1, hour00_zh_1.
	 */
	private ArrayList<String> buildZhVoiceList() {
		ArrayList<String> contents = new ArrayList<String>();

		String time = getTimePeriodPrefix();
		contents.add(time);

		Calendar cal = Calendar.getInstance();
		int hour = getHour12(cal);
		int minute = getMinute(cal);
		// 添加小时
		// 2时特殊化处理
		if (hour == 2) {
			contents.add("hour2_zh_1.mp3");
		} else {
			contents.add(hour + "_zh_1.mp3");
		}

		if (minute == 0) {
			contents.add("hour00_zh_1.mp3");
		} else {
			contents.add("hour_zh_1.mp3");
			if (minute < 10) {
				contents.add("0_zh_1.mp3");
			}
			contents.add(minute + "_zh_1.mp3");
			contents.add("minute_zh_1.mp3");
		}
		return contents;
	}

	/**
	 * eg:凌晨morning_zh_1.mp3
	 */
	private String getTimePeriodPrefix() {
		Date date = new Date();
		int hour = date.getHours();
		String box = "";
		// Hours use the 24-hour local clock; hour 0 matches no range and falls to the final night
		// branch, while each hour from 1 to 23 lands in exactly one range.
		if (hour >= 1 && hour < 5) {
			// 凌晨morning
			box = "morning" + getLanguageSuffix();
		} else if (hour >= 5 && hour < 9) {
			// 早晨morning2
			box = "morning2" + getLanguageSuffix();
		} else if (hour >= 9 && hour < 12) {
			// 上午forenoon
			box = "forenoon" + getLanguageSuffix();
		} else if (hour >= 12 && hour < 14) {
			// 中午noon
			box = "noon" + getLanguageSuffix();
		} else if (hour >= 14 && hour < 18) {
			// 下午afternoon
			box = "afternoon" + getLanguageSuffix();
		} else if (hour >= 18 && hour < 20) {
			// 傍晚evening
			box = "evening" + getLanguageSuffix();
		} else if (hour >= 20 && hour < 24) {
			// 晚上evening2
			box = "evening2" + getLanguageSuffix();
		} else {
			// 夜间night
			box = "night" + getLanguageSuffix();
		}
		return box;
	}

	/**
	 * 返回相应语言的后缀
	 */
	private String getLanguageSuffix() {
		String languageSuffix = "";
		// Any language other than HK or TW gets the _zh suffix, the same fallback the clip
		// builders use.
		switch (Gl.getVoiceLanguage(false)) {
		case CN:
			languageSuffix = "_zh_1.mp3";
			break;
		case HK:
			languageSuffix = "_hk_1.mp3";
			break;
		case TW:
			languageSuffix = "_tw_1.mp3";
			break;
		default:
			languageSuffix = "_zh_1.mp3";
			break;
		}
		return languageSuffix;
	}

	/**
	 * Joins the background clips into Voice_bg.mp3. When the conditions below fail, it still
	 * reports 0 and leaves any earlier Voice_bg.mp3 in place.
	 */
	public CombineResult combineBackgroundVoice() {
		FileOutputStream fileOutputStream = null;
		ArrayList<InputStream> contentArray = null;
		FileInputStream fileInputStream = null;
		CombineResult result = new CombineResult();
		try {
			final CityWeatherInfo info = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
			contentArray = new ArrayList<InputStream>();
			// 仅在设置了显示类型且时段有效时合成背景音
			int nPeriod = Util.getVoicePeriod();
			boolean isDay = UiUtil.isDay(info);
			// The show type is read from city 0, while day or night comes from the current city;
			// e.g. period 5 at night skips combining, but period 3 combines at any hour.
			if (WeatherData.getCityInfo(0).mShowType != CityWeatherInfo.ShowType.ST_NOSET && nPeriod >= 1 && nPeriod <= 5
					&& (nPeriod != 5 || isDay)) {
				FileUtil.makeDirs(VoiceConstants.VOICE_CACHE_DIR);
				for (String s : backgroundContents) {
					File f = new File(VoiceConstants.VOICE_CACHE_DIR + s);

					// A non-empty cache file is reused as is, and a missing or empty one is filled
					// from the download directory. If creation fails, opening it
					// below throws FileNotFoundException and gives status 1.
					if (f.length() == 0)
						if (!f.exists() && !f.createNewFile()) {
							MojiLog.warn(TAG, "File create failed");
						} else {
							// An empty read leaves the cache file empty, so that clip adds no
							// bytes to the output.
							byte[] encode = MediaUtil.readMp3File(new File(VoiceConstants.VOICE_DOWNLOAD_DIR + s));
							if (encode.length != 0) {
								FileOutputStream out = new FileOutputStream(f);
								out.write(encode);
								out.flush();
								out.close();
							}
						}

					// Every clip stream is opened before the old output is deleted, so a missing
					// clip fails here with status 1, and the catch then removes Voice_bg.mp3.
					fileInputStream = new FileInputStream(VoiceConstants.VOICE_CACHE_DIR + s);
					contentArray.add(fileInputStream);
				}

				deleteBackgroundFile();
				// 先删除旧文件，再把各段依次写入Voice_bg.mp3
				fileOutputStream = context.openFileOutput("Voice_bg.mp3", Context.MODE_PRIVATE);
				for (InputStream inputStream : contentArray) {
					byte[] bytes = new byte[1024];
					int hasRead = 0;
					while ((hasRead = inputStream.read(bytes)) != -1) {
						// Clips are joined as raw bytes in list order, with no re-encoding; a
						// short read writes only the bytes actually read.
						if (hasRead < bytes.length) {
							fileOutputStream.write(bytes, 0, hasRead);
						} else {
							fileOutputStream.write(bytes);
						}
					}
					fileOutputStream.flush();
					inputStream.close();
				}
				result.status = 0;
			} else {
				result.status = 0;
			}
		} catch (FileNotFoundException e) {
			// Each failure path deletes the output so a partly written Voice_bg.mp3 does not
			// remain.
			deleteBackgroundFile();
			result.status = 1;
			MojiLog.error(TAG, "combine voice bg FileNotFoundException", e);
		} catch (IOException e) {
			result.status = 2;
			MojiLog.error(TAG, "combine voice bg IOException", e);
			deleteBackgroundFile();
		} catch (Exception e) {
			result.status = 3;
			MojiLog.error(TAG, "combine voice bg Exception", e);
			deleteBackgroundFile();
		} finally {
			contentArray.clear();
			if (null != fileOutputStream) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					// A failed close overrides any earlier status with 2.
					result.status = 2;
					MojiLog.error(TAG, "close bg fileOutputStream input error", e);
				}

			}
		}

		return result;
	}

	/**
	 * 采用先删除文件，再不断append生成新文件的方式合成天气预报语音
	 */
	public CombineResult combineForecastVoice(boolean isdemo) {
		FileOutputStream fileOutputStream = null;
		ArrayList<InputStream> contentArray = null;
		FileInputStream fileInputStream = null;
		CombineResult result = new CombineResult();
		try {
			final CityWeatherInfo info = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
			contentArray = new ArrayList<InputStream>();

			int nPeriod = Util.getVoicePeriod();
			boolean isDay = UiUtil.isDay(info);
			if (WeatherData.getCityInfo(0).mShowType != CityWeatherInfo.ShowType.ST_NOSET && nPeriod >= 1 && nPeriod <= 5
					&& (nPeriod != 5 || isDay)) {
				FileUtil.makeDirs(VoiceConstants.VOICE_CACHE_DIR);

				// 添加voice
				for (String str : voiceContents) {
					MojiLog.debug(TAG, "addVoiceFile: " + str);
					File file = new File(VoiceConstants.VOICE_CACHE_DIR + str);

					// A cache file is filled from the download directory only when it is empty and
					// either exists or could be created; otherwise it is opened as is, and a
					// missing file gives status 1.
					if (file.length() == 0 && (file.exists() || file.createNewFile())) {
						byte[] encode = MediaUtil.readMp3File(new File(VoiceConstants.VOICE_DOWNLOAD_DIR + str));
						if (encode.length != 0) {
							FileOutputStream out = new FileOutputStream(file);
							out.write(encode);
							out.flush();
							out.close();
						}
					}

					fileInputStream = new FileInputStream(VoiceConstants.VOICE_CACHE_DIR + str);
					contentArray.add(fileInputStream);
				}

				MojiLog.debug(TAG, "mVoiceContent.size() = " + voiceContents.size());

				MojiLog.debug(TAG, "contentArray.size() = " + contentArray.size());

				// The ad stream, when present, is added last, so it is joined after the
				// announcement clips.
				addAdContent(contentArray, info);

				deleteForecastFile();
				// 先删除旧文件，再把各段依次写入Voice_forecast.mp3
				fileOutputStream = context.openFileOutput("Voice_forecast.mp3", Context.MODE_PRIVATE);
				for (InputStream inputStream : contentArray) {
					byte[] bytes = new byte[1024];
					int hasRead = 0;
					while ((hasRead = inputStream.read(bytes)) != -1) {
						if (hasRead < bytes.length) {
							fileOutputStream.write(bytes, 0, hasRead);
						} else {
							fileOutputStream.write(bytes);
						}
					}
					fileOutputStream.flush();
					inputStream.close();
				}
				result.status = 0;
			} else {
				result.status = 4;
			}
		} catch (FileNotFoundException e) {
			result.status = 1;
			MojiLog.error(TAG, "voice data FileNotFoundException", e);
		} catch (IOException e) {
			result.status = 2;
			MojiLog.error(TAG, "voice data IOException", e);
		} catch (Exception e) {
			result.status = 3;
			MojiLog.error(TAG, "voice data error", e);
		} finally {
			contentArray.clear();
			if (null != fileOutputStream) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					result.status = 2;
					MojiLog.error(TAG, "close weather fileOutputStream input error", e);
				}

			}
		}

		return result;
	}

	/**
	 * Only the "voice_1" ad is used; a missing entry or empty URL adds nothing, and any error is
	 * logged and swallowed so the forecast is still built.
	 */
	private void addAdContent(ArrayList<InputStream> mDataArray, CityWeatherInfo info) throws Exception {
		try {
			Advertisement.AdInfo mInfo = info.mAdvertisement.getAdInfo("voice_1");
			if (mInfo == null || mInfo.item == null || Util.isEmpty((mInfo.item.url))) {
				return;
			}
			InputStream mStream = getAdStream(VoiceConstants.AD_DIR, mInfo.item.url);
			if (mStream != null) {
				MojiLog.debug(TAG, "addADContent");
				mDataArray.add(mStream);
			}
		} catch (Exception e) {
			MojiLog.warn(this, e);
		}

	}

	/**
	 * Maps the ad URL to a local file by its last path segment, e.g. ".../ads/v1.mp3" becomes path
	 * + "v1.mp3". It returns null when the URL is empty or the file is absent, and the caller owns
	 * any stream returned.
	 */
	public InputStream getAdStream(String path, String url) throws Exception {
		InputStream inputStream = null;
		if (!TextUtils.isEmpty(url)) {
			String adUrl = new File(url).getName();
			File file = new File(path + adUrl);
			if (file.exists()) {
				inputStream = new FileInputStream(file);
			}
		}
		return inputStream;
	}

	/**
	 * Uses the 24-hour local clock: 05 to 08 morning, 09 to 11 morning2 unless English, 12 to 19
	 * afternoon, and every other hour evening, e.g. 03:00 gives good_evening.
	 */
	private String getGreeting() {
		Date date = new Date();
		int hour = date.getHours();
		String greeting = "";
		if (hour >= 5 && hour < 9) {
			greeting = "good_morning";
		} else if (hour >= 9 && hour < 12) {
			if (Gl.isEnglishLanguage()) {
				greeting = "good_morning";
			} else {
				greeting = "good_morning2";
			}
		} else if (hour >= 12 && hour < 20) {
			greeting = "good_afternoon";
		} else {
			greeting = "good_evening";
		}
		return greeting;
	}

	/**
	 * 中午12点时HOUR为0，此时返回12
	 */
	private int getHour12(Calendar cal) {
		int hour24 = cal.get(Calendar.HOUR_OF_DAY);
		int hour12 = cal.get(Calendar.HOUR);
		MojiLog.debug(TAG, "hour = " + hour24);
		MojiLog.debug(TAG, "hour12 = " + hour12);
		if (hour24 == 12 && hour12 == 0)
			return 12;
		return hour12;
	}

	private int getMinute(Calendar cal) {
		return cal.get(Calendar.MINUTE);
	}

	/**
	 * A failed delete is only logged; the next openFileOutput overwrites the file anyway.
	 */
	public void deleteForecastFile() {
		File file = context.getFileStreamPath("Voice_forecast.mp3");
		if (file.exists()) {
			if (!file.delete()) {
				MojiLog.warn(TAG, "File delete failed");
			}
		}
	}

	public void deleteBackgroundFile() {
		File file = context.getFileStreamPath("Voice_bg.mp3");
		if (file.exists()) {
			if (!file.delete()) {
				MojiLog.warn(TAG, "File delete failed");
			}
		}
	}

	/**
	 * 文件准备完成的回调
	 */
	public interface OnPrepareFileListener {
		void onPrepared();

		/**
		 * Called with false when preparation throws; no call to onPrepared appears in this class.
		 */
		void onPrepareResult(boolean performed);
	}

	public static class CombineResult {
		// 0 成功, 1 文件不存在, 2 IO错误, 3 其他错误, 4 无需合成
		public int status = 3;
	}

}
