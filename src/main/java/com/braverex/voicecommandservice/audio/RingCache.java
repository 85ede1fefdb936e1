package com.braverex.voicecommandservice.audio;

/**
 * Fixed ring of size frames; head and tail only grow and are mapped to slots by modulo.
 */
class RingCache {
    //so luong mau
    private int size;
    private int bufferSize;
    //vi tri head va tail
    private int head, tail;
    //nhom bo dem
    private short[][] buffers;

    /**
     * Tao nhom bo dem vong
     * @param size         so mau
     * @param bufferSize   kick co cua mau
     */
    RingCache(int size, int bufferSize){
        this.size = size;
        this.bufferSize = bufferSize;
        buffers = new short[size][];
        for(int i=0;i<this.size;i++)
            buffers[i] = new short[this.bufferSize];
        // Starts full: until the first clear(), pulls return the initial all-zero frames.
        head = this.size-1;
        tail = 0;
    }

    /**
     * Day mau dau vao sang head
     */
    void push(short[] sample){
        head++;
        // When full, the oldest frame is dropped.
        if(head-tail==size) tail++;
        // Copies bufferSize shorts, so sample must be at least that long and the caller may reuse
        // its array.
        System.arraycopy(sample, 0, buffers[head%size], 0, bufferSize);
    }

    /**
     * Pull du lieu len
     */
    short[] pull(){
        // Empty once tail passes head.
        if(tail>head) return null;
        tail++;
        // The array returned is the ring's own slot and is overwritten by later pushes.
        return buffers[(tail-1)%size];
    }

    /**
     * Bo qua toan bo cac mau
     */
    void clear(){
        tail = head+1;
    }
}
