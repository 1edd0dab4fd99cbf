/*
 * Screens reach the music service through this interface, and MusicPlayer's static methods wrap
 * every call. The methods form three groups: a local queue of media ids, a streamed queue, and
 * transport and state. Stub ties a service object to the interface's descriptor, and asInterface
 * turns the binder that onServiceConnected receives back into that same object.
 */
package com.cysalia.musicfree;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The music service's interface. The service runs in the app's own process, so the Stub hands
 * out the service's local object: asInterface answers only a binder of this interface. The stream
 * queue crosses it as one String (MusicPlayer.createStringForSentPlaylist).
 */
public interface IBoBoService extends IInterface {

    // local queue of MediaStore ids
    void open(long[] list, int position, boolean shuffle) throws RemoteException;

    /**
     * MusicPlayer passes true from playNext and false from addToQueue.
     */
    void enqueue(long[] list, boolean next) throws RemoteException;

    long[] getQueue() throws RemoteException;

    int getQueuePosition() throws RemoteException;

    void setQueuePosition(int index) throws RemoteException;

    void moveQueueItem(int from, int to) throws RemoteException;

    int removeTrack(long id) throws RemoteException;

    void clearQueue() throws RemoteException;

    boolean openFile(String path) throws RemoteException;

    // streamed queue
    void openStream(String playlist, int position, boolean shuffle) throws RemoteException;

    void addStreamItem(String item, int position) throws RemoteException;

    void removeStreamItem(int position) throws RemoteException;

    String getStreamingPlaylist() throws RemoteException;

    boolean isStreaming() throws RemoteException;

    // transport and state
    void play() throws RemoteException;

    void pause() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void next() throws RemoteException;

    void prev(boolean force) throws RemoteException;

    long position() throws RemoteException;

    long duration() throws RemoteException;

    long seek(long position) throws RemoteException;

    int getShuffleMode() throws RemoteException;

    void setShuffleMode(int mode) throws RemoteException;

    int getRepeatMode() throws RemoteException;

    void setRepeatMode(int mode) throws RemoteException;

    long getAudioId() throws RemoteException;

    long getAlbumId() throws RemoteException;

    String getTrackName() throws RemoteException;

    String getArtistName() throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    abstract class Stub extends Binder implements IBoBoService {
        private static final String DESCRIPTOR = "com.cysalia.musicfree.IBoBoService";

        public Stub() {
            // Registers this object as the local interface under DESCRIPTOR; without it,
            // queryLocalInterface below finds nothing and asInterface answers null.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBoBoService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from another process has no local interface here, so the result is null
            // rather than a proxy, and MusicPlayer's mService then stays null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IBoBoService ? (IBoBoService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is both the interface and its binder, so it returns itself.
            return this;
        }
    }
}
