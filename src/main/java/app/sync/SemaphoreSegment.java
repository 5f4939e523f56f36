/*
 * A fixed-size segment in a chain of ConcurrentSegment nodes, whose slots are atomic references
 * sized by SemaphoreConfig.segmentSize(). Cancelling at an index writes the cancelled marker into
 * that slot, then calls onSlotCancelled on the base segment.
 */
package app.sync;

import coroutines.ExecutionContext;

import java.util.concurrent.atomic.AtomicReferenceArray;

import segments.ConcurrentSegment;
import segments.Marker;

final class SemaphoreSegment extends ConcurrentSegment {

    private final AtomicReferenceArray slots;

    public SemaphoreSegment(long id, SemaphoreSegment previous, int pointers) {
        super(id, previous, pointers);
        // The array length and getNumberOfSlots both come from SemaphoreConfig.segmentSize(), so
        // they agree only while it returns the same value on every call.
        this.slots = new AtomicReferenceArray(SemaphoreConfig.segmentSize());
    }

    @Override
    public int getNumberOfSlots() {
        return SemaphoreConfig.segmentSize();
    }

    @Override
    public void onCancellation(int index, Throwable cause, ExecutionContext context) {
        Marker marker = SemaphoreConfig.cancelledMarker();
        // The marker is stored before onSlotCancelled is called; cause and context are not read
        // here.
        getSlots().set(index, marker);
        onSlotCancelled();
    }

    public final AtomicReferenceArray getSlots() {
        return this.slots;
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + ']';
    }
}
