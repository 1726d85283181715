/*
 * Exercises SoundManager's static API against Robolectric's SoundPool, MediaPlayer and
 * AudioManager shadows: effects buffered and played through the pool, their UIDs and idle purge,
 * load-complete handling, and a music queue played through MediaPlayer. Each test begins with
 * start(), which clears what the singleton kept from earlier tests before building SharkWrapper.
 * Music tests add startWithMusic(), which gives the two assets durations so shadow players
 * complete after 500 ms or 100 ms of looper time, and records every created MediaPlayer in order,
 * so last() is the newest track. The 10 s idle rule is tested by moving a buffer's last-play time
 * back with age(), not by waiting.
 */
package com.calvotor.monkeyball.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;

import com.calvotor.monkeyball.SharkWrapper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/**
 * The engine's static calls into SoundManager after SharkWrapper's start. The
 * placeholder assets (src/main/assets) are 8 kHz 8-bit mono sine WAVs made with Python's wave module:
 * sfx/beep.wav 0.1 s, music/tune.wav 0.5 s.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest
{
    /**
     * An absolute path into the source tree: used as the file-name prefix so BufferSound reads
     * beep.wav from disk, and as the key under which the pool shadow records playbacks for that
     * path.
     */
    static final String DIR = new File("src/main/assets").getAbsolutePath() + "/";
    Activity activity;
    /**
     * Filled by the create listener in creation order, so its size counts the players made and the
     * music tests assert on that count.
     */
    final List<MediaPlayer> players = new ArrayList<>();
    DataSource tune, beep;

    /** The singleton outlives each test: drop its music, buffers and pool, then start the game. */
    void start() throws Exception
    {
        SoundManager.StopMusic();
        SoundManager.UnFreezeMusic();
        SoundManager.SetMusicVolume(1f, 1f);
        SoundManager.GetInstance().SetFileNamePrefix(null);
        // Buffers and UIDs from an earlier test would otherwise still be found by
        // FindSoundBufferForUID in this one.
        SoundManager.GetInstance().m_SoundBuffer = null;
        SoundManager.GetInstance().close();
        activity = Robolectric.buildActivity(SharkWrapper.class).setup().get();
    }

    void startWithMusic() throws Exception
    {
        start();
        // The host's part: media info for the two assets, told apart by their offset in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // 500 and 100 ms match the asset lengths, so idle(500) ends one play of the tune and
        // idle(100) one of the beep.
        tune = media("music/tune.wav", 500);
        beep = media("sfx/beep.wav", 100);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    DataSource media(String name, int ms) throws Exception
    {
        AssetFileDescriptor afd = activity.getAssets().openFd(name);
        // The key is built from the offset string, so closing the descriptor right after does not
        // affect later matching.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(ms, 0));
        return source;
    }

    ShadowAudioManager audio()
    {
        // The shadow of the manager's own AudioManager, so focus requests and abandons made by
        // SoundManager can be read back.
        return shadowOf(SoundManager.GetInstance().m_pAudioManager);
    }

    MediaPlayer last()
    {
        // Throws IndexOutOfBoundsException if no player has been created yet.
        return players.get(players.size() - 1);
    }

    static void age(int uid, long ms)
    {
        SoundBuffer buffer = SoundManager.FindSoundBufferForUID(uid);
        // Subtracting ms from the stored time makes the buffer look ms older to the purge, which
        // reads the wall clock.
        buffer.setLastPlayTime(buffer.getLastPlayTime() - ms);
    }

    void idle(int ms)
    {
        // idleFor moves the looper clock, which is what ends the shadow players; idle(0) only runs
        // work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void effectsPlayAndChange() throws Exception
    {
        start();
        SoundManager.GetInstance().SetFileNamePrefix(DIR);
        int id = SoundManager.BufferSound("sfx/beep.wav");
        assertTrue(id > 0);
        ShadowSoundPool pool = shadowOf(SoundManager.GetSoundPool());
        // Volume 0.5 reaches the pool as the left volume and pitch 1.5 is read back through
        // GetPitch on the returned UID.
        int uid = SoundManager.PlaySound(id, 0.1, 0.5f, 1.5f, false);
        assertEquals(1, pool.getPathPlaybacks(DIR + "sfx/beep.wav").size());
        assertEquals(0.5f, pool.getPathPlaybacks(DIR + "sfx/beep.wav").get(0).leftVolume, 0f);
        // Playing an effect requests audio focus with the singleton as listener, and stopping it
        // abandons focus with the same listener, checked further down.
        assertSame(SoundManager.GetInstance(), audio().getLastAudioFocusRequest().listener);
        assertEquals(0.5f, SoundManager.GetVolume(uid), 0f);
        assertEquals(1.5f, SoundManager.GetPitch(uid), 0f);
        SoundManager.SetVolume(uid, 0.25f);
        SoundManager.SetPitch(uid, 0.75f);
        assertEquals(0.25f, SoundManager.GetVolume(uid), 0f);
        assertEquals(0.75f, SoundManager.GetPitch(uid), 0f);

        SoundBuffer buffer = SoundManager.FindSoundBufferForUID(uid);
        SoundManager.PauseSound(uid);
        assertTrue(buffer.paused);
        SoundManager.ResumeSound(uid);
        assertFalse(buffer.paused);
        SoundManager.StopSound(uid);
        // Stopping leaves stream id 0 on the buffer, the same value a play that is still loading
        // leaves.
        assertEquals(0, buffer.getStreamID());
        assertSame(SoundManager.GetInstance(), audio().getLastAbandonedAudioFocusListener());

        int loop = SoundManager.PlaySound(id, 0.1, 1f, 1f, true);
        // Removing the sample drops every UID made from it, stopped or looping, so both then read
        // -1, the not-found answer.
        SoundManager.RemoveSound(id);
        assertEquals(-1f, SoundManager.GetVolume(uid), 0f);
        assertEquals(-1f, SoundManager.GetVolume(loop), 0f);
    }

    @Test
    public void uidsPurgeAndLoadComplete() throws Exception
    {
        start();
        SoundManager.GetInstance().SetFileNamePrefix(DIR);
        int id = SoundManager.BufferSound("sfx/beep.wav");
        int other = SoundManager.BufferSound("music/tune.wav");
        // UID 0 and negative UIDs are never handed out; volume and pitch both answer -1 for them.
        assertEquals(-1f, SoundManager.GetVolume(0), 0f);
        assertEquals(-1f, SoundManager.GetPitch(-3), 0f);
        int once = SoundManager.PlaySound(id, 0.1, 1f, 1f, false);
        int loop = SoundManager.PlaySound(id, 0.1, 1f, 1f, true);
        int paused = SoundManager.PlaySound(id, 0.1, 1f, 1f, false);
        // UIDs are given out one per play in rising order, so one past the last play is not found.
        assertEquals(once + 1, loop);
        assertEquals(-1f, SoundManager.GetVolume(paused + 1), 0f);
        SoundManager.PauseSound(paused);

        // Idle non-looping, unpaused buffers go at the next play after 10 s. The app reads the
        // wall clock, which Robolectric does not move: the test dates the last play back instead.
        age(once, 9000);
        age(loop, 11000);
        age(paused, 11000);
        SoundManager.PlaySound(id, 0.1, 1f, 1f, false);
        assertEquals(1f, SoundManager.GetVolume(once), 0f);
        age(once, 2000);
        SoundManager.ResumeSound(paused);
        SoundManager.PlaySound(id, 0.1, 1f, 1f, false);
        assertEquals(-1f, SoundManager.GetVolume(once), 0f);
        assertEquals(1f, SoundManager.GetVolume(loop), 0f);
        // Resumed before the play above, paused survives; it goes only after being aged again
        // below.
        assertEquals(1f, SoundManager.GetVolume(paused), 0f);
        // Stopping the loop makes it subject to the purge; its earlier 11 s age is enough for it
        // to go at the next play without being aged again.
        SoundManager.StopSound(loop);
        age(paused, 11000);
        SoundManager.PlaySound(id, 0.1, 1f, 1f, false);
        assertEquals(-1f, SoundManager.GetVolume(loop), 0f);
        assertEquals(-1f, SoundManager.GetVolume(paused), 0f);

        // Robolectric's pool answers every play with a stream; a real one answers 0 while the
        // sample loads. Leave two buffers as that answer would, then report the load.
        ShadowSoundPool pool = shadowOf(SoundManager.GetSoundPool());
        int waiting = SoundManager.PlaySound(id, 0.1, 1f, 1f, false);
        int playing = SoundManager.PlaySound(id, 0.1, 1f, 1f, false);
        int otherWaiting = SoundManager.PlaySound(other, 0.1, 1f, 1f, false);
        // Stream id 0 marks a buffer as waiting for its sample, as a real pool's answer during
        // loading would leave it.
        SoundManager.FindSoundBufferForUID(waiting).setStreamID(0);
        SoundManager.FindSoundBufferForUID(otherWaiting).setStreamID(0);
        int before = pool.getPathPlaybacks(DIR + "sfx/beep.wav").size();
        // Reporting beep's load replays only beep's waiting buffer: one more playback on its path,
        // a new stream id for waiting, while otherWaiting, a tune buffer, stays at 0 and playing
        // keeps its stream.
        pool.notifyPathLoaded(DIR + "sfx/beep.wav", true);
        assertEquals(before + 1, pool.getPathPlaybacks(DIR + "sfx/beep.wav").size());
        assertTrue(SoundManager.FindSoundBufferForUID(waiting).getStreamID() > 0);
        assertEquals(0, SoundManager.FindSoundBufferForUID(otherWaiting).getStreamID());
        assertTrue(SoundManager.FindSoundBufferForUID(playing).getStreamID() > 0);
    }

    @Test
    public void musicQueuePlaysInOrder() throws Exception
    {
        startWithMusic();
        // Left 0.5 and right 0.25; the right value is the one checked on the first player.
        SoundManager.SetMusicVolume(0.5f, 0.25f);
        // A count of 2 plays the tune twice before the next queued entry starts.
        SoundManager.QueueMusic("music/tune.wav", 2);
        // This resolves to beep's data source later on, so the name up to and including "assets/"
        // is dropped before the asset is opened.
        SoundManager.QueueMusic("x/assets/sfx/beep.wav", 1);
        // Starting the head track is posted to the main looper, so idle(0) is needed before any
        // player exists.
        idle(0);
        assertEquals(1, players.size());
        assertEquals(tune, shadowOf(last()).getDataSource());
        assertTrue(last().isPlaying());
        assertEquals(0.25f, shadowOf(last()).getRightVolume(), 0f);
        assertSame(SoundManager.GetInstance(), audio().getLastAudioFocusRequest().listener);

        SoundManager.PauseMusic();
        assertFalse(last().isPlaying());
        SoundManager.ResumeMusic();
        assertTrue(last().isPlaying());
        // A volume change reaches the playing player and also the next one created, as the second
        // tune play shows.
        SoundManager.SetMusicVolume(0.75f, 0.75f);
        assertEquals(0.75f, shadowOf(last()).getLeftVolume(), 0f);

        // Each play gets a new player: the first tune play ends and player 2 plays the tune again,
        // then player 3 plays the beep.
        idle(500);
        assertEquals(2, players.size());
        assertEquals(tune, shadowOf(last()).getDataSource());
        assertEquals(0.75f, shadowOf(last()).getLeftVolume(), 0f);
        idle(500);
        assertEquals(3, players.size());
        assertEquals(beep, shadowOf(last()).getDataSource());
        assertTrue(last().isPlaying());
        // After the beep's 100 ms the queue is empty: no player is made and audio focus is
        // abandoned.
        idle(100);
        assertEquals(3, players.size());
        assertSame(SoundManager.GetInstance(), audio().getLastAbandonedAudioFocusListener());

        SoundManager.QueueMusic("music/tune.wav", 1);
        idle(0);
        assertTrue(last().isPlaying());
        SoundManager.StopMusic();
        assertFalse(last().isPlaying());
        // Stopped music creates no follow-up: the count stays at 4, the player from the queue just
        // above.
        idle(1000);
        assertEquals(4, players.size());

        // Closed while a track plays, then started again: music still plays.
        SoundManager.QueueMusic("music/tune.wav", 1);
        idle(0);
        SoundManager.GetInstance().close();
        SoundManager.GetInstance().InitSoundManager(activity);
        SoundManager.QueueMusic("music/tune.wav", 1);
        idle(0);
        // Player 5 came from the track queued before close and player 6 from the one queued after
        // InitSoundManager, so the manager starts music again after a close.
        assertEquals(6, players.size());
        assertTrue(last().isPlaying());
    }

    @Test
    public void playCountFreezeAndOpenFailure() throws Exception
    {
        startWithMusic();
        // A negative count repeats; what is queued behind it waits.
        SoundManager.QueueMusic("music/tune.wav", -1);
        SoundManager.QueueMusic("sfx/beep.wav", 1);
        idle(500);
        idle(500);
        assertEquals(3, players.size());
        assertEquals(tune, shadowOf(last()).getDataSource());
        // Count 0 clears the queue and plays once.
        SoundManager.QueueMusic("sfx/beep.wav", 0);
        idle(0);
        assertEquals(beep, shadowOf(last()).getDataSource());
        assertTrue(last().isPlaying());
        idle(100);
        idle(500);
        assertEquals(4, players.size());

        // A frozen prepared track does not start; one unfreeze undoes repeated freezes.
        SoundManager.FreezeMusic();
        SoundManager.FreezeMusic();
        SoundManager.QueueMusic("music/tune.wav", 1);
        idle(0);
        assertEquals(5, players.size());
        assertFalse(last().isPlaying());
        SoundManager.UnFreezeMusic();
        assertTrue(last().isPlaying());
        SoundManager.FreezeMusic();
        assertFalse(last().isPlaying());
        SoundManager.UnFreezeMusic();
        assertTrue(last().isPlaying());

        // An asset that cannot be opened stays at the head; count 0 gets past it.
        SoundManager.StopMusic();
        // No player is made for the missing asset, so last() is still the stopped player 5, and
        // the entry stays at the queue head holding up the tune behind it.
        SoundManager.QueueMusic("music/none.wav", 1);
        SoundManager.QueueMusic("music/tune.wav", 1);
        idle(0);
        assertFalse(last().isPlaying());
        assertEquals("music/none.wav", SoundManager.GetInstance().m_MusicQueue.firstElement().m_strFileName);
        SoundManager.QueueMusic("music/tune.wav", 0);
        idle(0);
        assertEquals(tune, shadowOf(last()).getDataSource());
        assertTrue(last().isPlaying());

        // A track that fails to prepare does not hold up the next one.
        ShadowMediaPlayer.addException(beep, new IOException("bad data"));
        SoundManager.QueueMusic("sfx/beep.wav", 0);
        SoundManager.QueueMusic("music/tune.wav", 1);
        idle(0);
        assertEquals(tune, shadowOf(last()).getDataSource());
        assertTrue(last().isPlaying());
    }

    /** The polling checker: an id queued after the queue ran empty is reported too. */
    @Test
    public void loadCheckerReportsLaterIds() throws Exception
    {
        start();
        SoundManager.GetInstance().SetFileNamePrefix(DIR);
        int id = SoundManager.BufferSound("sfx/beep.wav");
        // The listener is the singleton, so each id the checker reports reaches SoundManager's
        // load-complete handling.
        SoundLoadChecker checker = new SoundLoadChecker();
        checker.setOOI_OnLoadCompleteListener(SoundManager.GetInstance());
        // The second pass adds its id after the first queue has been emptied, which is the case
        // the test is for.
        for (int pass = 0; pass < 2; pass++)
        {
            SoundBuffer waiting = SoundManager.FindSoundBufferForUID(SoundManager.PlaySound(id, 0.1, 1f, 1f, false));
            waiting.setStreamID(0);
            checker.AddToQueue(id);
            // The stream id changes without the looper being run, so the test sleeps in 10 ms
            // steps for up to 2 s.
            for (int ms = 0; ms < 2000 && waiting.getStreamID() == 0; ms += 10)
                Thread.sleep(10);
            assertTrue(waiting.getStreamID() > 0);
            checker.join(200);
        }
        // Ends the checker once both passes are done.
        checker.SetRunning(false);
    }
}
