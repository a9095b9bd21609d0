package com.qualara.ae.orchestrator.engine.realtime;

import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datarecord.Record;
import com.qualara.utilities.control.Cancelable;
import com.qualara.utilities.functional.Function0Unit;

import java.util.Iterator;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * hasNext and next block on a condition until feed supplies the first batch or cancel sets done;
 * at the end of a batch they give no record until the next feed.
 */
public class RealtimeRecordIterator implements RecordIterator, Cancelable {
    private static final Logger log = Logger.getLogger(RealtimeRecordIterator.class);
    private Lock lock = new ReentrantLock();
    private Condition cond = lock.newCondition();

    private Record record;
    private volatile Iterator<Record> data;
    private volatile boolean done = false;

    private Function0Unit completed;

    /**
     * A null batch is ignored without a wakeup, so the current batch and callback stay in place; an
     * empty one gives a read that ends at once.
     */
    public void feed(Iterator<Record> in, Function0Unit completed) {
        if (in != null) {
            this.completed = completed;
            data = in;
            wakeup();
        }
    }

    @Override
    public boolean hasNext() {
        if (done) {
            return false;
        }
        advance();
        return !done && record != null;
    }

    @Override
    public Record next() {
        if (done)
            return null;
        advance();
        Record r = record;
        record = null;
        return r;
    }

    /**
     * Fetches only when the one-record buffer is empty, so repeated hasNext calls do not skip
     * records.
     */
    private void advance() {
        if (record == null) {
            if (data == null || !data.hasNext()) {
                if (completed != null)
                    completed.apply();
                // a batch read to its end ends this read; the next feed gives the next records
                if (data == null)
                    await();
            }
            // data may still be unset when woken up by cancel()
            if (data != null && data.hasNext())
                record = data.next();
        }
    }

    private void await() {
        lock.lock();
        try {
            // Checking done under the lock means a cancel that ran earlier skips the wait; a later
            // cancel must take the lock, so its signal arrives only once this thread is waiting.
            if (!done && data == null) {
                if (log.isEnabledFor(Level.DEBUG))
                    log.debug("Waiting ... ");
                cond.await();
            } else {
                if (log.isEnabledFor(Level.DEBUG))
                    log.debug("Don't wait anymore as the iterator is done.");
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait; if no batch arrived, the caller then sees no record.
            Thread.currentThread().interrupt();
            return;
        } finally {
            lock.unlock();
        }
    }

    private void wakeup() {
        lock.lock();
        try {
            cond.signal();
            if (log.isEnabledFor(Level.DEBUG))
                log.debug("Woke up ...");
        } finally {
            lock.unlock();
        }
    }

    @Override
    public float getProgress() {
        return 0;
    }

    @Override
    public void cancel() {
        // done is set before the signal, so a woken reader's hasNext returns false even if a
        // record was fetched.
        done = true;
        wakeup();
    }
}
