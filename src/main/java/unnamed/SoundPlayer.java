/*
 * Loads music and effect sounds and plays at most one at a time through the shared currentPlayer.
 * Sounds are held either as realized and prefetched Players or as raw bytes that are turned into a
 * Player when needed. request only records a pending index and loop count. playPending consumes
 * that request, either on the polling thread that load starts or, when no thread was started,
 * whenever a caller invokes it. Music takes the low indices and effects follow, and request uses
 * that split to apply the musicOn and soundOn settings. release stops and closes the players,
 * clears all state and joins the thread.
 */
package unnamed;

import com.peldetra.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable {
    public static boolean initialized;
    private static boolean usePreloadedPlayers;
    private static boolean rewindOnPlay;
    private static boolean interruptCurrent;
    public static boolean threadRunning;
    private static Thread playerThread;
    private static Player[] preloadedPlayers;
    private static byte[][] rawSoundData;
    /**
     * Each stored value is an extension index; fileExtensions and mimeTypes share positions, so it
     * also selects the MIME type.
     */
    private static byte[] rawSoundTypes; // index into mimeTypes
    private static Player currentPlayer;
    private static int currentPlayerIndex = -1;
    private static int pendingPlayerIndex = -1;
    private static int pendingLoopCount = 1;
    private static int lastMusicIndex;

    private static final String[] mimeTypes = { "audio/midi", "audio/amr", "audio/mmf", "audio/x-wav", "audio/mp3" };
    private static final String[] fileExtensions = { ".mid", ".amr", ".mmf", ".wav", ".mp3" };
    /**
     * Level applied to each player as it starts; setVolume replaces out-of-range values with 60.
     */
    private static int volume = 60; // volumeLevel (0-100)

    /**
     * Music names come first, then effects. With 3 music and 5 effect names, indices 0-2 are
     * music, 3-7 are effects, and lastMusicIndex is 2. Later play requests use these combined
     * indices.
     */
    public static void load(String[] musicNames, String[] effectNames, boolean preload, int threadPriority, boolean rewind, boolean interrupt) {
        String[] allSounds = new String[musicNames.length + effectNames.length];
        lastMusicIndex = musicNames.length - 1;

        int idx;
        for (idx = 0; idx < musicNames.length; idx++) {
            allSounds[idx] = musicNames[idx];
        }

        for (idx = 0; idx < effectNames.length; idx++) {
            allSounds[idx + musicNames.length] = effectNames[idx];
        }

        System.gc();
        usePreloadedPlayers = preload;
        rewindOnPlay = rewind;
        interruptCurrent = interrupt;
        if (preload) {
            preloadedPlayers = new Player[allSounds.length];
        } else {
            rawSoundData = new byte[allSounds.length][];
            rawSoundTypes = new byte[allSounds.length];
        }

        for (idx = 0; idx < allSounds.length; ++idx) {
            String baseName = allSounds[idx];
            if (preload) {
                preloadedPlayers[idx] = null;
            } else {
                rawSoundData[idx] = null;
            }

            // Every prefix in Config.soundNames is searched, resource path
            // sounds/prefix/name+extension. Within a prefix, the first extension that loads wins.
            // loaded resets for each prefix, so a later prefix that has the file replaces an
            // earlier one; a preloaded replacement closes the player it supersedes.
            for (int prefixIdx = 0; prefixIdx < Config.soundNames.length; ++prefixIdx) {
                String prefix = Config.soundNames[prefixIdx];
                boolean loaded = false;

                for (int ext = 0; ext < fileExtensions.length && !loaded; ++ext) {
                    if (preload) {
                        try {
                            InputStream is = Application.getResourceStream("sounds/" + prefix + "/" + baseName + fileExtensions[ext]);
                            Player player = Manager.createPlayer(is, mimeTypes[ext]);
                            if (preloadedPlayers[idx] != null) {
                                preloadedPlayers[idx].close();
                            }

                            preloadedPlayers[idx] = player;
                            preloadedPlayers[idx].realize();
                            preloadedPlayers[idx].prefetch();
                            // Any failure to create, realize or prefetch leaves loaded false, so
                            // the next extension is tried.
                            loaded = true;
                        } catch (Exception ignored) {
                        }
                    } else {
                        InputStream is = null;
                        ByteArrayOutputStream baos = null;

                        try {
                            is = Application.getResourceStream("sounds/" + prefix + "/" + baseName + fileExtensions[ext]);
                            if (is != null) {
                                baos = new ByteArrayOutputStream();

                                int b;
                                // The resource is copied byte by byte into memory so that a fresh
                                // Player can be built from it each time the sound is selected.
                                while ((b = is.read()) != -1) {
                                    baos.write(b);
                                }

                                byte[] data = baos.toByteArray();
                                rawSoundData[idx] = data;
                                rawSoundTypes[idx] = (byte) ext;
                                loaded = true;
                            }
                        } catch (Exception ignored) {
                        } finally {
                            try {
                                if (baos != null) {
                                    baos.close();
                                }

                                if (is != null) {
                                    is.close();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }

        // A priority of -1 starts no thread; the caller must then call playPending itself.
        if (threadPriority != -1) {
            threadRunning = true;
            playerThread = new Thread(new SoundPlayer());
            playerThread.setPriority(threadPriority);
            playerThread.start();
        }

        initialized = true;
    }

    /**
     * Polls about every 10 ms until release clears threadRunning.
     */
    public final void run() {
        while (threadRunning) {
            playPending();
            Thread.yield();

            try {
                Thread.sleep(10L);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The pending request is cleared at the end even when nothing plays. If interruptCurrent is
     * off and a sound is still playing, the request is dropped, not queued.
     */
    public static void playPending() {
        if (pendingPlayerIndex != -1) {
            int idx = pendingPlayerIndex;
            int loopCount = pendingLoopCount;
            boolean canPlay = true;
            if (interruptCurrent) {
                stopCurrent();
            } else if (isPlaying()) {
                canPlay = false;
            }

            if (canPlay) {
                if (usePreloadedPlayers) {
                    currentPlayer = preloadedPlayers[idx];
                } else if (rawSoundData[idx] != null) {
                    try {
                        // In raw mode the existing Player is reused when the same sound is
                        // requested again; otherwise the old one is closed before a new one is
                        // built.
                        if (currentPlayerIndex != idx) {
                            if (currentPlayer != null) {
                                currentPlayer.close();
                            }

                            currentPlayer = Manager.createPlayer(new ByteArrayInputStream(rawSoundData[idx]), mimeTypes[rawSoundTypes[idx]]);
                            currentPlayer.realize();
                            currentPlayer.prefetch();
                            currentPlayerIndex = idx;
                        }
                    } catch (Exception ignored) {
                        currentPlayerIndex = -1;
                    }
                } else {
                    // No data was loaded for this index, so the previous player is closed and
                    // nothing will start.
                    if (currentPlayer != null) {
                        currentPlayer.close();
                    }

                    currentPlayer = null;
                    currentPlayerIndex = -1;
                }

                if (currentPlayer != null) {
                    try {
                        try {
                            // A count of 1 is the Player default and is left alone; request treats
                            // -1 as looping music, which MMAPI plays indefinitely.
                            if (loopCount != 1) {
                                currentPlayer.setLoopCount(loopCount);
                            }

                            // Rewinding lets a reused or preloaded player replay from the start
                            // rather than from where it last stopped.
                            if (rewindOnPlay) {
                                currentPlayer.setMediaTime(0L);
                            }
                        } catch (Exception ignored) {
                        }

                        if (Config.volumeControl) {
                            try {
                                VolumeControl volumeControl = (VolumeControl) currentPlayer.getControl("VolumeControl");
                                if (volumeControl != null) {
                                    volumeControl.setLevel(volume);
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        currentPlayer.start();
                    } catch (Exception ignored) {
                    }
                }
            }

            pendingPlayerIndex = -1;
        }
    }

    /**
     * Only the latest request before playPending runs survives. A looping request (-1) needs
     * musicOn and any other count needs soundOn. The index must also match an enabled category.
     * Example: with musicOn true, soundOn false and lastMusicIndex 2, request(4, -1) passes the
     * first test but is rejected because index 4 is an effect.
     */
    public static void request(int soundIdx, int loopCount) {
        if (initialized
                && (Config.soundOn || loopCount == -1)
                && (Config.musicOn || loopCount != -1)) {
            if (!Config.musicOn && soundIdx <= lastMusicIndex) {
                return;
            }

            if (!Config.soundOn && soundIdx > lastMusicIndex) {
                return;
            }

            pendingPlayerIndex = soundIdx;
            pendingLoopCount = loopCount;
        }
    }

    /**
     * The stored volume affects later plays; the currently playing player, if any, is adjusted at
     * once.
     */
    public static void setVolume(final int level) {
        if (level >= 0 && level <= 100) {
            volume = level;
        } else {
            volume = 60;
        }

        if (Config.volumeControl && currentPlayer != null) {
            try {
                VolumeControl volumeControl = (VolumeControl) currentPlayer.getControl("VolumeControl");
                if (volumeControl != null) {
                    volumeControl.setLevel(level);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isPlaying() {
        return currentPlayer != null && currentPlayer.getState() == Player.STARTED;
    }

    /**
     * Busy-waits for at most Config.stopWait milliseconds for the player to leave STARTED, so
     * playPending does not start a new sound while the old one is still running.
     */
    public static void stopCurrent() {
        if (currentPlayer != null) {
            try {
                currentPlayer.stop();
                long startTime = System.currentTimeMillis();

                while (currentPlayer.getState() == Player.STARTED) {
                    if (System.currentTimeMillis() - startTime > Config.stopWait) {
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Does nothing unless load has completed. Clearing threadRunning lets run exit after its
     * current pass, and join then waits for that exit before the thread reference is dropped.
     */
    public static void release() {
        if (initialized) {
            stopCurrent();
            if (currentPlayer != null) {
                currentPlayer.close();
                currentPlayer = null;
            }

            if (preloadedPlayers != null) {
                for (int i = 0; i < preloadedPlayers.length; i++) {
                    if (preloadedPlayers[i] != null) {
                        preloadedPlayers[i].close();
                    }
                }
            }

            preloadedPlayers = null;
            rawSoundData = null;
            rawSoundTypes = null;
            pendingPlayerIndex = -1;
            currentPlayerIndex = -1;
            pendingLoopCount = 1;
            if (threadRunning) {
                threadRunning = false;

                try {
                    playerThread.join();
                } catch (Exception ignored) {
                }

                playerThread = null;
            }

            System.gc();
        }
    }
}
