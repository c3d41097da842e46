/*
 * Wraps a character reader with a double-ended queue of pushed-back characters, and read() serves
 * that queue before the underlying stream. unread puts characters back into the queue. peek reads
 * ahead and then restores the queue, so the same characters come out again. readPeekedChars drains
 * the queue through read().
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.reader.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

public class PushbackInputStreamReader extends InputStreamReader {

    private Deque<Integer> pushBackDeque = new ArrayDeque<>();
    /**
     * Counts the characters served from the queue since it was last empty; read() resets it to 0
     * once the queue drains.
     */
    private int           readFromDeque  = 0;

    public PushbackInputStreamReader(InputStream in,
                                     Charset cs) {
        super(in, cs);
    }

    public void unread(int toUnread) {
        // If queued characters have already been consumed, the returned one goes back to the head
        // so it is read next; otherwise it queues behind any pending ones.
        if (readFromDeque > 0) {
            readFromDeque--;
            pushBackDeque.offerFirst(toUnread);
        }
        else {
            pushBackDeque.offerLast(toUnread);
        }
    }

    public void unread(List<Character> toUnread) {
        if (readFromDeque > 0) {
            readFromDeque -= toUnread.size();
            // Pushing from last to first keeps the list's original order at the head of the queue.
            for (int i = toUnread.size() - 1; i > -1; i--) {
                pushBackDeque.offerFirst((int) toUnread.get(i));
            }
        }
        else {
            for (Character c : toUnread) {
                pushBackDeque.offerLast((int) c);
            }
        }
    }

    @Override
    public int read() throws IOException {
        int nextChar;
        if (!pushBackDeque.isEmpty()) {
            readFromDeque++;
            nextChar = pushBackDeque.poll();
        }
        else {
            nextChar = super.read();
        }
        if (pushBackDeque.isEmpty()) {
            readFromDeque = 0;
        }
        return nextChar;
    }

    @Override
    public int read(CharBuffer buf) throws IOException {
        // Fills the buffer through read(), so queued characters come first, and stops at end of
        // stream.
        int readChars = 0;
        while (buf.capacity() > readChars) {
            int readInt = read();
            if (readInt == -1) {
                break;
            }
            readChars++;
            buf.append((char) readInt);
        }
        return readChars;
    }

    public List<Character> peek(int amount) {
        List<Character> nextChars = new ArrayList<>();
        List<Integer> fromStream = new ArrayList<>();
        Deque<Integer> fromDeque = new ArrayDeque<>();

        int dequeSize = pushBackDeque.size();

        for (int i = 0; i < amount; i++) {
            Character nextChar = null;
            try {
                int nextByte;
                // Queued positions are polled directly, which leaves the counter alone; later
                // positions call read() on the emptied queue, which resets the counter to 0.
                if (i >= dequeSize) {
                    nextByte = this.read();
                    fromStream.add(nextByte);
                }
                else {
                    nextByte = pushBackDeque.poll();
                    fromDeque.addFirst(nextByte);
                }
                if (nextByte == -1) {
                    break;
                }
                nextChar = (char) nextByte;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            if (nextChar != null) {
                nextChars.add(nextChar);
            }
        }

        // reset the queue
        for (int i : fromStream) {
            pushBackDeque.offer(i);
        }
        // fromDeque holds the polled characters in reverse, so pushing each to the head restores
        // them ahead of the stream characters; peeking 4 with queue [a,b] and stream c,d leaves
        // the queue as [a,b,c,d].
        for (int i : fromDeque) {
            pushBackDeque.offerFirst(i);
        }
        return nextChars;
    }

    /**
     * Needs at least one character left: at end of stream peek(1) returns an empty list and get(0)
     * throws IndexOutOfBoundsException.
     */
    public Character peek() {
        return peek(1).get(0);
    }

    private String dequeAsString() {
        return pushBackDeque.stream().map(i -> String.valueOf((char) i.intValue())).collect(Collectors.joining());
    }

    public List<Character> readPeekedChars() {
        List<Character> peekedChars = new ArrayList<>();
        while (!pushBackDeque.isEmpty()) {
            try {
                peekedChars.add((char) this.read());
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return peekedChars;
    }

}
