/*
 * ExoPlayer DataSource that plays a local file whose bytes a Cipher decrypts as they are read.
 * open re-initialises the cipher, opens the file at the URI's path, wraps it in
 * StreamingCipherInputStream, decrypts and discards bytes up to the requested position, then fixes
 * how many bytes remain. read hands out decrypted bytes within that count, and close releases the
 * streams. The cipher, key and IV last for the source's lifetime and are reused by every open, and
 * the registered TransferListeners are told of start, of each read and of the end.
 */
package Brand.Player;

import Utill.Tools.EncriptKey;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedFileDataSource implements DataSource {

    /**
     * Wraps any IOException from opening or reading, so callers see this one type.
     */
    public static final class EncryptedFileDataSourceException extends IOException {

        public EncryptedFileDataSourceException(IOException cause) {
            super(cause);
        }

    }

    private final ArrayList<TransferListener> mTransferListeners = new ArrayList<>();
    private DataSpec mDataSpec;
    /**
     * Bytes still to return, or C.LENGTH_UNSET when unknown; read subtracts from it only when it
     * is known.
     */
    private long mBytesRemaining;
    private Uri mUri;
    InputStream fileInputStream;
    private StreamingCipherInputStream mInputStream;
    private Cipher mCipher;
    /**
     * Set only after open fully succeeds; it controls both the early return in open and the end
     * event in close.
     */
    private boolean mOpened;
    private SecretKey mSecretKeySpec;
    private IvParameterSpec mIvParameterSpec;

    /**
     * Takes the cipher as given; setupInputStream initialises it for decryption on every open, so
     * it need not be ready yet.
     */
    public EncryptedFileDataSource(Cipher cipher, SecretKey secret, IvParameterSpec ivk, TransferListener listener) {
        mCipher = cipher;
        mSecretKeySpec = secret;
        mIvParameterSpec = ivk;
        if (listener != null) mTransferListeners.add(listener);
    }

    /**
     * Key and IV bytes are the UTF-8 encoding of EncriptKey's strings. Exceptions here are only
     * printed, which can leave the fields partly set.
     */
    public EncryptedFileDataSource(TransferListener listener) {
        String secret = EncriptKey.getAeskey();
        String ivk = EncriptKey.getIv();
        try{
            mSecretKeySpec = new SecretKeySpec(secret.getBytes("utf-8"), "AES");
            mIvParameterSpec = new IvParameterSpec(ivk.getBytes("utf-8"));
            mCipher = Cipher.getInstance("AES/CBC/NoPadding");
            mCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, mIvParameterSpec);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (listener != null) mTransferListeners.add(listener);
    }

    @Override
    public long open(DataSpec dataSpec) throws EncryptedFileDataSourceException {
        // A second open without a close returns the old count and does not reposition the stream.
        if ( mOpened ) {
            return mBytesRemaining;
        }

        mUri = dataSpec.uri;
        mDataSpec = dataSpec;

        try {
            setupInputStream(dataSpec);
            // Order matters: the stream must exist before the skip, and available() is measured
            // after the skip, so it counts only the bytes past the position.
            skipToPosition(dataSpec);
            computeBytesRemaining(dataSpec);
        } catch (IOException e) {
            throw new EncryptedFileDataSourceException(e);
        }

        mOpened = true;

        for (TransferListener listener : mTransferListeners) {
            listener.onTransferStart(this, dataSpec, false);
        }

        return mBytesRemaining;
    }

    private void setupInputStream(DataSpec dataSpec) throws IOException {
        try{
            // Every open starts the cipher again at the file's first block, whatever an earlier
            // stream left in it.
            mCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, mIvParameterSpec);
            File file = new File(mUri.getPath());
            fileInputStream = new FileInputStream(file);
            mInputStream = new StreamingCipherInputStream(fileInputStream, mCipher, mSecretKeySpec,mIvParameterSpec);
        }catch (GeneralSecurityException e){
            throw new IOException(e);
        }
    }

    private void skipToPosition(DataSpec dataSpec) throws IOException {
        // The cipher stream cannot seek, so reaching a position means decrypting every byte before
        // it.
        mInputStream.forceSkip(dataSpec.position);
    }

    private void computeBytesRemaining(DataSpec dataSpec) throws IOException {
        if ( dataSpec.length != C.LENGTH_UNSET ) {
            mBytesRemaining = dataSpec.length;
        }
        else {
            // Counts the file bytes left plus the decrypted bytes already buffered, which under
            // NoPadding equals the plaintext left. Integer.MAX_VALUE is treated as unknown length.
            mBytesRemaining = mInputStream.available();
            if ( mBytesRemaining == Integer.MAX_VALUE ) {
                mBytesRemaining = C.LENGTH_UNSET;
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws EncryptedFileDataSourceException {
        // A zero-length request returns 0 even when nothing remains, because it is checked before
        // the end-of-data test.
        if ( readLength == 0 ) {
            return 0;
        }

        if( mBytesRemaining == 0 ) {
            return -1;
        }

        int bytesRead = 0;

        int bytesToRead = getBytesToRead(readLength);

        try {
            bytesRead = mInputStream.read(buffer, offset, bytesToRead);
        }catch (IOException e){
            throw new EncryptedFileDataSourceException(e);
        }

        // With a known length, reaching the end of the file early is an EOF error; with an unknown
        // length it is a normal end of input.
        if (bytesRead == -1) {
            if (mBytesRemaining != C.LENGTH_UNSET) {
                throw new EncryptedFileDataSourceException(new EOFException());
            }

            return -1;
        }

        if (mBytesRemaining != C.LENGTH_UNSET) {
            mBytesRemaining -= bytesRead;
        }

        for (TransferListener listener : mTransferListeners) {
            listener.onBytesTransferred(this, mDataSpec, false, bytesRead);
        }

        return bytesRead;
    }

    private int getBytesToRead(int readLength) {
        // Example: 100 bytes remaining and readLength 4096 gives 100. The cast cannot overflow,
        // because the minimum is never above readLength, which is an int.
        return mBytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(mBytesRemaining, readLength);
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        // Unlike the constructors, this checks neither for null nor for duplicates, so a listener
        // added twice gets each callback twice.
        mTransferListeners.add(transferListener);
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void close() throws EncryptedFileDataSourceException {
        // Errors while closing the stream are only printed, so close never passes them on; the
        // finally block still clears the state.
        mUri = null;
        try {
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } finally {
            mInputStream = null;
            fileInputStream = null;
            // onTransferEnd fires only when open completed, so a failed open or a repeated close
            // produces no end event.
            if (mOpened) {
                mOpened = false;
                for (TransferListener listener : mTransferListeners) {
                    listener.onTransferEnd(this, mDataSpec, false);
                }
            }
        }
    }

    /**
     * Keeps the raw stream so that available() can add the file bytes not yet read to the
     * decrypted bytes buffered.
     */
    public static class StreamingCipherInputStream extends CipherInputStream {
        InputStream mInputstream;
        Cipher mcipher;
        SecretKey msecret;


        public StreamingCipherInputStream(InputStream streamBytes, Cipher cipher, SecretKey secret, IvParameterSpec ivkp) {

            super(streamBytes,cipher);

            try{
                mInputstream = streamBytes;
                mcipher = cipher;
                msecret = secret;
            }catch (Exception e){

            }

        }
        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            return super.read(buffer,offset,count);
        }

        /**
         * CipherInputStream.skip only passes over bytes already decrypted into its buffer, so it
         * returns 0 when that buffer is empty. Reading one byte makes the cipher decrypt the next
         * chunk, and that byte counts toward the total. Running out of file before byteCount
         * throws EOFException.
         */
        public long forceSkip(long byteCount) throws IOException {
            long skipped = 0;
            long s = 0;

            while ( skipped < byteCount ) {
                s = skip(byteCount - skipped);
                if ( s == 0 ) {
                    if ( read() == -1 ) {
                        throw new EOFException();
                    }
                    else {
                        s = 1;
                    }
                }

                skipped += s;
            }

            return skipped;
        }

        @Override
        public int available() throws IOException {
            return mInputstream.available() + super.available();
        }

        /**
         * Same loop, and it also reports the percentage done after each step. Example: byteCount
         * 200 with 50 skipped so far gives 50 / 200 * 100 = 25. The double size avoids integer
         * division; with byteCount 0 the loop never runs and nothing is reported.
         */
        public long forceSkip(long byteCount, ReadBufferListener listener, String msg)
                throws IOException {
            long skipped = 0;
            long s = 0;

            double size = byteCount;

            while (skipped < byteCount) {
                s = skip(byteCount - skipped);
                if (s == 0) {
                    if (read() == -1) {
                        throw new EOFException();
                    } else {
                        s = 1;
                    }
                }

                skipped += s;
                listener.BufferProgress((int)((skipped / size) * 100.0f));
            }
            return skipped;
        }

        @Override
        public void close() {

            try{

                // CipherInputStream's close also finishes the cipher; the next open initialises it
                // again in any case.
                super.close();

            }catch (IOException e){
                e.printStackTrace();
            }finally{
                mInputstream = null;
            }
        }
    }
}
