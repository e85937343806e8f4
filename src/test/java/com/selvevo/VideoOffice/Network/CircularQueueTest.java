package com.selvevo.VideoOffice.Network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CircularQueueTest {

    @Test
    public void consumerSeesProducerOrderAcrossThreads() throws Exception {
        final CircularQueue<Integer> queue = new CircularQueue<Integer>();
        final int count = 20000;
        Thread producer = new Thread(new Runnable() {
            @Override public void run() {
                for (int i = 0; i < count; i++) queue.offer(i);
            }
        });
        producer.start();

        int expected = 0;
        long deadline = System.currentTimeMillis() + 10000;
        while (expected < count && System.currentTimeMillis() < deadline) {
            Integer item = queue.poll();
            if (item != null) assertEquals(expected++, item.intValue());
        }
        producer.join();
        assertEquals(count, expected);
        assertEquals(0, queue.size());
    }

    @Test
    public void shortRingGrowsInsteadOfDroppingSamples() {
        CircularShortArray ring = new CircularShortArray(4);
        short next = 0, expected = 0;
        for (int round = 0; round < 5; round++) {
            for (int i = 0; i < 7; i++) ring.addLast(next++);     // more than fits, wrapped
            for (int i = 0; i < 3; i++) assertEquals(expected++, ring.popFirst());
        }
        assertEquals(20, ring.size());
        while (ring.size() > 0) assertEquals(expected++, ring.popFirst());
    }
}
