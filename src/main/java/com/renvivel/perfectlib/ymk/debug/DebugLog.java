/*
 * Times nested sections of code per thread and logs each one when debug logging is on. A caller
 * opens a section with execution, usually in try-with-resources, and the returned Tracer's close
 * logs its begin, end and duration. Each thread has its own CallStack, created on demand in a
 * cache keyed by thread. Opening a section pushes a node under the current one and closing pops
 * back to the parent, so sections must be closed in reverse order of opening. When logging is off,
 * a shared no-op tracer is returned and nothing is recorded.
 */
package com.renvivel.perfectlib.ymk.debug;

import android.annotation.TargetApi;

import com.renvivel.common.io.IO;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.internal.InternalSettings;
import com.renvivel.perfectlib.ymk.kernelctrl.BaseConfigHelper;
import com.renvivel.thirdparty.com.google.common.cache.CacheBuilder;
import com.renvivel.thirdparty.com.google.common.cache.CacheLoader;
import com.renvivel.thirdparty.com.google.common.cache.LoadingCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DebugLog
{
    
    /**
     * Closeable scope that logs the execution time of a traced section.
     */
    @FunctionalInterface
    @TargetApi(19)
    public interface Tracer
        extends AutoCloseable
    {

        /**
         * NOTE: CANNOT throw any exception
         */
        @Override
        void close();
    }
    
    /**
     * Loads one CallStack per thread on first lookup; later lookups from the same thread return
     * that same stack.
     */
    private static final LoadingCache<Thread, CallStack> callStacks = CacheBuilder.newBuilder().build(new CacheLoader<Thread, CallStack>()
    {
        
        @Override
        public CallStack load(Thread key)
        {
            return new CallStack();
        }
    });
    private static final File logFile = new File(IO.makeDirPrefix(BaseConfigHelper.DEBUG_ROOT_FOLDER) + "DebugLog");
    /**
     * Subtracted from System.currentTimeMillis() for every begin and end time, so logged times are
     * offsets from this value.
     */
    private static long startTime;
    private static final Tracer noOpTracer = () ->
    {
    };
    
    private static boolean isDebugLogEnabled()
    {
        return InternalSettings.settings.debugLog;
    }
    
    /**
     * The setting is read on each call, so changing it affects only sections opened afterwards; a
     * tracer already handed out still logs and pops when closed.
     */
    public static Tracer execution(String endTag, String labelMsg)
    {
        if (isDebugLogEnabled())
        {
            final CallStack stack = callStacks.getUnchecked(Thread.currentThread());
            final LogTracer tracer = new LogTracer(endTag, labelMsg, stack);
            stack.push(tracer);
            return tracer;
        }
        return noOpTracer;
    }
    
    private static final class LogTracer
        implements Tracer
    {
        private final long beginTime;
        /**
         * Stays -1 until close, so a section still open shows a negative duration in
         * CallStack.toString.
         */
        private long endTime = -1;
        private boolean closed;
        private final String tag;
        private final String label;
        private final CallStack stack;
        
        private LogTracer(String tag, String label, CallStack stack)
        {
            this.tag = tag;
            this.label = label;
            this.stack = stack;
            beginTime = System.currentTimeMillis() - startTime;
        }
        
        @Override
        public void close()
        {
            // A second close returns here, so the section is logged once and the stack is popped
            // once.
            if (closed)
                return;
            closed = true;
            endTime = System.currentTimeMillis() - startTime;
            // Example: tag "load", label "img", begin 100 and end 250 write the label under log
            // tag EXE_load, then 100, 250 and 150 on the next line.
            Log.d("EXE_" + tag, String.format(Locale.US, "%s\n\t\t\t%d\t%d\t\t\t%d", label, beginTime, endTime, endTime - beginTime));
            stack.pop(this);
        }
        
    }
    
    
    @SuppressWarnings("resource")
    static final class CallStack
    {
        private Element current;
        private final Element root;
        
        private static String tracerKey(LogTracer tracer)
        {
            return tracer.tag + '@' + tracer.label;
        }
        
        CallStack()
        {
            root = new Element(null, null, null);
            current = root;
        }
        
        void push(LogTracer tracer)
        {
            final String key = tracerKey(tracer);
            final Element child = new Element(current, key, tracer);
            current.children.add(child);
            current = child;
        }
        
        void pop(LogTracer tracer)
        {
            final String key = tracerKey(tracer);
            
            // Matching is by tag@label key, not by identity, so a tracer closed out of order
            // throws unless its key equals that of the innermost open one.
            if (!tracerKey(current.tracer).equals(key))
                throw new IllegalStateException("Had asymmetric closed tracer. current=" + tracerKey(current.tracer) + ", closed=" + key);
            
            current = current.parent;
        }
        
        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder();
            appendElements(sb, 0, root);
            return sb.toString();
        }
        
        /**
         * Writes each child as an [I:duration] start line, then its subtree one level deeper, then
         * an [O:duration] end line. Closed sections stay in the tree, so the output covers every
         * section traced on the thread. At level 2 the indent is "|   |   ".
         */
        private static void appendElements(StringBuilder sb, int level, Element element)
        {
            for (final Element child : element.children)
            {
                appendIndent(level, sb);
                sb.append("[I:").append(child.tracer.endTime - child.tracer.beginTime).append(']')
                .append(child.key).append(" starts at ").append(child.tracer.beginTime);
                appendTimeInfo(child.tracer, sb);
                sb.append('\n');
                
                appendElements(sb, level + 1, child);
                
                appendIndent(level, sb);
                sb.append("[O:").append(child.tracer.endTime - child.tracer.beginTime).append(']')
                .append(child.key).append(" ends at ").append(child.tracer.endTime);
                appendTimeInfo(child.tracer, sb);
                sb.append('\n');
            }
        }
        
        private static void appendIndent(int level, StringBuilder sb)
        {
            for (int i = 0; i < level; i++)
            {
                sb.append("|   ");
            }
        }
        
        private static void appendTimeInfo(LogTracer tracer, StringBuilder sb)
        {
            sb.append("\t(\t")
            .append(tracer.beginTime).append('\t')
            .append(tracer.endTime).append('\t')
            .append(tracer.endTime - tracer.beginTime).append("\t)");
        }
        
        private static final class Element
        {
            final Element parent;
            final String key;
            final LogTracer tracer;
            final List<Element> children = new ArrayList<>();
            
            private Element(Element parent, String key, LogTracer tracer)
            {
                this.parent = parent;
                this.key = key;
                this.tracer = tracer;
            }
        }
    }
    
    
}
