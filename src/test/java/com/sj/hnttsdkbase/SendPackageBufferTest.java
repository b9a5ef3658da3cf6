/*
 * Checks that SendPackageBuffer queues packages first in, first out, with the status given to Add
 * and a queue time on each entry.
 */
package com.sj.hnttsdkbase;

import static org.junit.Assert.*;

import org.junit.Test;

public class SendPackageBufferTest {
    @Test
    public void queuesPackagesFirstInFirstOut() {
        SendPackageBuffer buffer = new SendPackageBuffer();
        // A null package is refused.
        assertFalse(buffer.Add(null, 1));
        SDKPackage first = new SDKPackage();
        SDKPackage second = new SDKPackage();
        assertTrue(buffer.Add(first, 1));
        assertTrue(buffer.Add(second, 2));
        assertEquals(2, buffer.Size());

        SendPackage head = buffer.getFirstPackage();
        assertSame(first, head.sdkPack);
        // The status passed to Add is stored unchanged.
        assertEquals(1, head.sendStatus);
        assertNotNull(head.sendDate);
        assertTrue(buffer.RemoveFirstPackage());
        assertSame(second, buffer.getFirstPackage().sdkPack);
        assertEquals(2, buffer.getFirstPackage().sendStatus);

        buffer.Clear();
        assertEquals(0, buffer.Size());
        assertNull(buffer.getFirstPackage());
        // Removing from an empty queue reports false.
        assertFalse(buffer.RemoveFirstPackage());
    }
}
