/*
 * Working replacement for the Conceal crypto library (the real library's cipher is a native
 * library for Android devices only, so it cannot run here). Real authenticated encryption with
 * the JDK's AES/GCM/NoPadding, key from the KeyChain, the Entity's name bound in as associated
 * data.
 *
 * Stream format (this replacement's own; files written by the real library are not readable):
 *   header:   1 byte version (1), 7 bytes random nonce prefix (SecureRandom, new for every stream)
 *   segments: the plaintext cut into 64 KiB pieces, each sealed on its own with AES/GCM
 *             (128-bit tag), nonce = prefix | segment number (4 bytes, big-endian) | last flag
 *             (1 byte: 1 on the final segment, else 0), associated data = header | entity name
 *             (UTF-8). Every piece but the last holds exactly 64 KiB; the last holds 0..64 KiB,
 *             so even an empty plaintext gives one (tag-only) segment.
 * Both streams therefore work in bounded memory for files of any size. A reader only ever
 * returns bytes whose segment has verified; a wrong key, another entity name, a changed,
 * reordered, truncated or extended stream makes read() throw IOException.
 */
package com.facebook.crypto;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;
import com.facebook.crypto.util.NativeCryptoLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final byte VERSION = 1;
    private static final int PREFIX_LENGTH = 7;
    private static final int HEADER_LENGTH = 1 + PREFIX_LENGTH;
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final int TAG_LENGTH = TAG_BITS / 8;
    static final int SEGMENT_SIZE = 64 * 1024;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final KeyChain mKeyChain;
    private final NativeCryptoLibrary mNativeCryptoLibrary;

    public Crypto(KeyChain keyChain, NativeCryptoLibrary nativeCryptoLibrary) {
        if (keyChain == null || nativeCryptoLibrary == null) {
            throw new NullPointerException("keyChain and nativeCryptoLibrary must be given");
        }
        mKeyChain = keyChain;
        mNativeCryptoLibrary = nativeCryptoLibrary;
    }

    /**
     * Writes the header to cipherStream at once and returns a stream that encrypts what is written
     * to it. close() seals the last segment and closes cipherStream; without close() the
     * encrypted stream is incomplete and will not decrypt.
     */
    public OutputStream getCipherOutputStream(OutputStream cipherStream, Entity entity)
            throws IOException, CryptoInitializationException, KeyChainException {
        if (cipherStream == null || entity == null) {
            throw new NullPointerException("cipherStream and entity must be given");
        }
        mNativeCryptoLibrary.ensureCryptoLoaded();
        SecretKey key = cipherKey();
        Cipher cipher = newCipher();

        byte[] header = new byte[HEADER_LENGTH];
        header[0] = VERSION;
        byte[] prefix = new byte[PREFIX_LENGTH];
        RANDOM.nextBytes(prefix);
        System.arraycopy(prefix, 0, header, 1, PREFIX_LENGTH);

        cipherStream.write(header);
        return new SealingOutputStream(cipherStream, cipher, key, prefix, associatedData(header, entity));
    }

    /**
     * Reads the header from cipherStream at once (IOException if it is missing or of another
     * format) and returns a stream of the decrypted bytes. close() closes cipherStream.
     */
    public InputStream getCipherInputStream(InputStream cipherStream, Entity entity)
            throws IOException, CryptoInitializationException, KeyChainException {
        if (cipherStream == null || entity == null) {
            throw new NullPointerException("cipherStream and entity must be given");
        }
        mNativeCryptoLibrary.ensureCryptoLoaded();
        SecretKey key = cipherKey();
        Cipher cipher = newCipher();

        byte[] header = new byte[HEADER_LENGTH];
        if (readFully(cipherStream, header, 0, HEADER_LENGTH) != HEADER_LENGTH) {
            throw new IOException("Not an encrypted stream: header is missing");
        }
        if (header[0] != VERSION) {
            throw new IOException("Not an encrypted stream: unknown version " + header[0]);
        }
        byte[] prefix = new byte[PREFIX_LENGTH];
        System.arraycopy(header, 1, prefix, 0, PREFIX_LENGTH);
        return new OpeningInputStream(cipherStream, cipher, key, prefix, associatedData(header, entity));
    }

    private SecretKey cipherKey() throws KeyChainException {
        byte[] key = mKeyChain.getCipherKey();
        if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
            throw new KeyChainException("Cipher key must be 16, 24 or 32 bytes, got "
                    + (key == null ? "none" : key.length + " bytes"));
        }
        return new SecretKeySpec(key, "AES");
    }

    private static Cipher newCipher() throws CryptoInitializationException {
        try {
            return Cipher.getInstance(TRANSFORMATION);
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException(TRANSFORMATION + " is not available", e);
        }
    }

    private static byte[] associatedData(byte[] header, Entity entity) {
        byte[] name = entity.nameBytes();
        byte[] aad = new byte[header.length + name.length];
        System.arraycopy(header, 0, aad, 0, header.length);
        System.arraycopy(name, 0, aad, header.length, name.length);
        return aad;
    }

    private static byte[] nonce(byte[] prefix, long segment, boolean last) throws IOException {
        if (segment > 0xFFFFFFFFL) {
            throw new IOException("Stream too long");
        }
        byte[] nonce = new byte[NONCE_LENGTH];
        System.arraycopy(prefix, 0, nonce, 0, PREFIX_LENGTH);
        nonce[7] = (byte) (segment >>> 24);
        nonce[8] = (byte) (segment >>> 16);
        nonce[9] = (byte) (segment >>> 8);
        nonce[10] = (byte) segment;
        nonce[11] = (byte) (last ? 1 : 0);
        return nonce;
    }

    /** Reads until len bytes or end of stream; returns the count read. */
    private static int readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = in.read(b, off + total, len - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    /** Buffers one segment of plaintext, seals it when full and more comes, seals the last on close. */
    private static final class SealingOutputStream extends OutputStream {
        private final OutputStream mOut;
        private final Cipher mCipher;
        private final SecretKey mKey;
        private final byte[] mPrefix;
        private final byte[] mAad;
        private final byte[] mBuffer = new byte[SEGMENT_SIZE];
        private int mCount;
        private long mSegment;
        private boolean mClosed;

        SealingOutputStream(OutputStream out, Cipher cipher, SecretKey key, byte[] prefix, byte[] aad) {
            mOut = out;
            mCipher = cipher;
            mKey = key;
            mPrefix = prefix;
            mAad = aad;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (mClosed) {
                throw new IOException("Stream closed");
            }
            if (off < 0 || len < 0 || off + len > b.length) {
                throw new IndexOutOfBoundsException();
            }
            while (len > 0) {
                if (mCount == SEGMENT_SIZE) {
                    // More data follows, so the full buffer is not the last segment.
                    seal(false);
                }
                int n = Math.min(SEGMENT_SIZE - mCount, len);
                System.arraycopy(b, off, mBuffer, mCount, n);
                mCount += n;
                off += n;
                len -= n;
            }
        }

        /** Passes flush on; bytes of an unfinished segment stay buffered until it is sealed. */
        @Override
        public void flush() throws IOException {
            if (mClosed) {
                throw new IOException("Stream closed");
            }
            mOut.flush();
        }

        @Override
        public void close() throws IOException {
            if (mClosed) {
                return;
            }
            mClosed = true;
            try {
                seal(true);
                mOut.flush();
            } finally {
                mOut.close();
            }
        }

        private void seal(boolean last) throws IOException {
            try {
                mCipher.init(Cipher.ENCRYPT_MODE, mKey,
                        new GCMParameterSpec(TAG_BITS, nonce(mPrefix, mSegment, last)));
                mCipher.updateAAD(mAad);
                mOut.write(mCipher.doFinal(mBuffer, 0, mCount));
            } catch (GeneralSecurityException e) {
                throw new IOException("Encryption failed", e);
            }
            mCount = 0;
            mSegment++;
        }
    }

    /** Reads one sealed segment at a time and returns its bytes only after its tag verified. */
    private static final class OpeningInputStream extends InputStream {
        private static final int SEALED_SEGMENT = SEGMENT_SIZE + TAG_LENGTH;

        private final InputStream mIn;
        private final Cipher mCipher;
        private final SecretKey mKey;
        private final byte[] mPrefix;
        private final byte[] mAad;
        // One sealed segment plus one byte read ahead to learn whether more follows.
        private final byte[] mSealed = new byte[SEALED_SEGMENT + 1];
        private int mSealedCount;
        private byte[] mPlain = new byte[0];
        private int mPlainPos;
        private long mSegment;
        private boolean mFinished;
        private boolean mClosed;

        OpeningInputStream(InputStream in, Cipher cipher, SecretKey key, byte[] prefix, byte[] aad) {
            mIn = in;
            mCipher = cipher;
            mKey = key;
            mPrefix = prefix;
            mAad = aad;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int n = read(one, 0, 1);
            return n < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (mClosed) {
                throw new IOException("Stream closed");
            }
            if (off < 0 || len < 0 || off + len > b.length) {
                throw new IndexOutOfBoundsException();
            }
            if (len == 0) {
                return 0;
            }
            while (mPlainPos == mPlain.length) {
                if (mFinished) {
                    return -1;
                }
                openNextSegment();
            }
            int n = Math.min(len, mPlain.length - mPlainPos);
            System.arraycopy(mPlain, mPlainPos, b, off, n);
            mPlainPos += n;
            return n;
        }

        @Override
        public int available() {
            return mPlain.length - mPlainPos;
        }

        @Override
        public void close() throws IOException {
            if (mClosed) {
                return;
            }
            mClosed = true;
            mPlain = new byte[0];
            mPlainPos = 0;
            mIn.close();
        }

        private void openNextSegment() throws IOException {
            // mSealed may already hold the read-ahead byte from the previous round.
            mSealedCount += readFully(mIn, mSealed, mSealedCount, mSealed.length - mSealedCount);
            boolean last = mSealedCount <= SEALED_SEGMENT;
            int sealedLength = last ? mSealedCount : SEALED_SEGMENT;
            if (sealedLength < TAG_LENGTH) {
                throw new IOException("Encrypted stream is truncated");
            }
            try {
                mCipher.init(Cipher.DECRYPT_MODE, mKey,
                        new GCMParameterSpec(TAG_BITS, nonce(mPrefix, mSegment, last)));
                mCipher.updateAAD(mAad);
                mPlain = mCipher.doFinal(mSealed, 0, sealedLength);
            } catch (AEADBadTagException e) {
                throw new IOException("Encrypted stream does not verify (wrong key or entity, or"
                        + " changed or truncated data)", e);
            } catch (GeneralSecurityException e) {
                throw new IOException("Decryption failed", e);
            }
            mPlainPos = 0;
            mSegment++;
            if (last) {
                mFinished = true;
                mSealedCount = 0;
            } else {
                mSealed[0] = mSealed[SEALED_SEGMENT];
                mSealedCount = 1;
            }
        }
    }
}
