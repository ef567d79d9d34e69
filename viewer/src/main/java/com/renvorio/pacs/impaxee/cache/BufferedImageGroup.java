/*
 * Caches ARGB images as raw files holding one 32-bit int per pixel in native byte order. Each
 * group has a fixed width and height. allocateNew creates images of that size, and the read and
 * write methods copy an image's int raster to or from a file, either through a memory-mapped
 * buffer or through inherited native-int helpers. The second constructor reads the dimensions from
 * a cache ID's group string and can recover a missing one from the cached file's length.
 */
package com.renvorio.pacs.impaxee.cache;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.DistinctFileGroup;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class BufferedImageGroup extends DistinctFileGroup {

    private int width;
    private int height;

    public BufferedImageGroup(DataCache dataCache, int width, int height) {
        // The superclass gets the pixel count, which is computed as a long so the product cannot
        // overflow int.
        super((long) width * height, dataCache);

        this.width = width;
        this.height = height;
    }

    public BufferedImageGroup(DataCache dataCache, int width, int height, CacheID id) {
        super((long) width * height, dataCache);
        // The group string is read as width, 'x', height. Text before the first 'x' is the width
        // and the rest is the height, so "512x256" gives 512 and 256.
        String grp = id.getGroup();
        String w = grp.substring(0, grp.indexOf('x'));
        String h = grp.substring(w.length() + 1);
        int widthOfId = Integer.parseInt(w);
        int heightOfId = Integer.parseInt(h);

        long realWidth = 0;
        long realHeight = 0;

        this.width = width;
        this.height = height;
        if (widthOfId <= 0) { // do not trust serial file if we got a valid
                              // width/height
            String fileName = dataCache.getParameters().getLocation() + File.separatorChar + id;
            File cachedfile = new File(fileName);
            if (cachedfile.exists()) {
                // Each pixel takes 4 bytes, so width = bytes / 4 / height. A 8,294,400-byte file
                // with group "0x1080" gives 8,294,400 / 4 / 1080 = 1920. If the file is absent,
                // the width passed in is kept.
                realWidth = cachedfile.length() / 4 / heightOfId;
                this.width = (int) realWidth;
            }
        } else if (heightOfId <= 0) { // do not trust serial file if we got a
                                      // valid width/height
            String fileName = dataCache.getParameters().getLocation() + File.separatorChar + id;
            File cachedfile = new File(fileName);
            if (cachedfile.exists()) {
                realHeight = cachedfile.length() / 4 / widthOfId;
                this.height = (int) realHeight;
            }
        }

    }

    public void readNIO(Object data, String fileName) throws IOException {
        // data must be a BufferedImage backed by a DataBufferInt. This array is the image's own
        // raster, so filling it updates the image in place.
        int[] pixels = ((DataBufferInt) ((BufferedImage) data).getRaster().getDataBuffer()).getData();
        // map whole file
        try (RandomAccessFile rf = new RandomAccessFile(fileName, "r")) {
            // Exactly pixels.length * 4 bytes are mapped and read in native order, which matches
            // how writeNIO stores them.
            MappedByteBuffer mbb = rf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, pixels.length * 4);
            mbb.order(ByteOrder.nativeOrder());
            mbb.asIntBuffer().get(pixels);
        }
    }

    public void readNative(Object data, String fileName) throws IOException {
        int[] pixels = ((DataBufferInt) ((BufferedImage) data).getRaster().getDataBuffer()).getData();
        readNativeInts(pixels, fileName);
    }

    public void writeNIO(Object data, String fileName) throws IOException {
        int[] pixels = ((DataBufferInt) ((BufferedImage) data).getRaster().getDataBuffer()).getData();
        try {
            RandomAccessFile rf = null;
            try {
                rf = new RandomAccessFile(fileName, "rw");
            } catch (FileNotFoundException e) {
                // If the file cannot be opened, its parent directories are created and the open is
                // tried once more.
                new File(fileName).getParentFile().mkdirs();
                rf = new RandomAccessFile(fileName, "rw");
            }

            try {
                // map whole file
                MappedByteBuffer mbb = rf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, pixels.length * 4);
                mbb.order(ByteOrder.nativeOrder());
                mbb.asIntBuffer().put(pixels);
            } finally {
                rf.close();
            }
        } catch (IOException e) {
            // Any I/O failure removes the possibly partial file and then rethrows the error.
            new File(fileName).delete();
            throw e;
        }
    }

    public void writeNative(Object data, String fileName) throws IOException {
        int[] pixels = ((DataBufferInt) ((BufferedImage) data).getRaster().getDataBuffer()).getData();
        writeNativeInts(pixels, fileName);
    }

    public Object allocateNew() {
        try {
            return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        } catch (OutOfMemoryError e) {
            // On the first OutOfMemoryError the cache is asked to free width * height * 6 bytes
            // and allocation is tried again. On a second failure ensureFreeMemory(-1) is called
            // before a last attempt, whose error propagates.
            dataCache.ensureFreeMemory(width * height * 6);
            try {
                return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            } catch (OutOfMemoryError e2) {
                dataCache.ensureFreeMemory(-1);
                return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            }
        }
    }

    public void clear(Object object) {
        // do nothing
    }
    
    /**
     * A 1920x1080 image is estimated at 1920 * 1080 * 4 = 8,294,400 bytes.
     */
    public long getSizeEstimate(Object data) {
        // INT raster -> 4 bytes per pixel
        return width * height * 4;
    }
    
}
