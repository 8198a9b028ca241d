package com.evsavo.project.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Host stand-in (runs only under Robolectric): the phone's ringtones. A content provider for the
 * media authority serves the rows (_id, title, _data) given to install, and Robolectric's
 * ShadowMediaPlayer is told those files, so a ringtone can be played; playing() says which one is
 * sounding.
 */
public final class Ringtones {

	private static final String FOLDER = "/system/media/audio/ringtones/";
	/** Each file plays this long (ms). */
	private static final int DURATION = 60000;

	private static final List<MediaPlayer> sPlayers = new ArrayList<MediaPlayer>();
	private static List<String> sTitles = new ArrayList<String>();

	private Ringtones() {
	}

	/**
	 * Installs the media store with these ringtones, _id 1, 2, … in this order, each a file
	 * FOLDER/title.ogg. Call before the activity is built (each test starts with none).
	 */
	public static void install(String... titles) {
		sTitles = new ArrayList<String>();
		sPlayers.clear();
		Provider provider = Robolectric.setupContentProvider(Provider.class, "media");
		for (int i = 0; i < titles.length; i++) {
			String data = FOLDER + titles[i] + ".ogg";
			provider.rows.add(new Object[] { String.valueOf(i + 1), titles[i], data });
			sTitles.add(titles[i]);
			ShadowMediaPlayer.addMediaInfo(dataSource(titles[i]), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		}
		// the phone's alarm volume is up (the host starts it at 0, and a ringtone at 0 stays silent)
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				sPlayers.add(player);
			}
		});
	}

	/** The title of the ringtone sounding now, or null. */
	public static String playing() {
		for (MediaPlayer player : sPlayers) {
			ShadowMediaPlayer shadow = Shadow.extract(player);
			if (shadow.getState() != ShadowMediaPlayer.State.STARTED)
				continue;
			for (String title : sTitles) {
				if (dataSource(title).equals(shadow.getDataSource()))
					return title;
			}
		}
		return null;
	}

	private static DataSource dataSource(String title) {
		return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(FOLDER + title + ".ogg")));
	}

	/** The media authority's provider: the installed rows, in _id order, in the asked columns. */
	public static class Provider extends ContentProvider {
		private static final String[] COLUMNS = { "_id", "title", "_data" };
		final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			String[] columns = projection == null ? COLUMNS : projection;
			MatrixCursor cursor = new MatrixCursor(columns);
			for (Object[] row : rows) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					values[i] = row[Arrays.asList(COLUMNS).indexOf(columns[i])];
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new UnsupportedOperationException("read only");
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException("read only");
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException("read only");
		}
	}
}
