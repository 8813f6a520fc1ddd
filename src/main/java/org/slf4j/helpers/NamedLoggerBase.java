/*
 * Gives SLF4J logger implementations a serializable base that keeps only the logger name. All
 * logging and level-check methods, with and without a Marker, are abstract. getName is the only
 * concrete accessor and returns the protected name field, which subclasses must set. On
 * deserialization, readResolve replaces the restored object with whatever LoggerFactory returns
 * for that name. The result is therefore the logger the current logging setup supplies, not a
 * detached copy.
 */
package org.slf4j.helpers;

import java.io.Serializable;

import org.slf4j.Marker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Package-private, so only classes in org.slf4j.helpers can extend it directly.
 */
abstract class NamedLoggerBase implements Logger, Serializable {

    /**
     * Changing this value makes previously serialized instances fail to read, with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 7535258609338176893L;
    /**
     * This is the only state declared here. It stays null if a subclass never sets it, and
     * readResolve passes it to LoggerFactory.getLogger as is.
     */
    protected String name;

    /**
     * Each level has fixed one- and two-argument forms beside the varargs form, so calls with few
     * arguments need no array; the Throwable form carries an exception with its stack trace.
     */
    @Override
    public abstract void debug(String msg);

    @Override
    public abstract void debug(String format, Object arg);

    @Override
    public abstract void debug(String format, Object arg1, Object arg2);

    @Override
    public abstract void debug(String msg, Throwable t);

    @Override
    public abstract void debug(String format, Object... arguments);

    /**
     * Marker forms take a Marker before the same message arguments that the plain forms take.
     */
    public abstract void debug(Marker marker, String msg);

    public abstract void debug(Marker marker, String format, Object arg);

    public abstract void debug(Marker marker, String format, Object arg1, Object arg2);

    public abstract void debug(Marker marker, String msg, Throwable t);

    public abstract void debug(Marker marker, String format, Object... arguments);

    @Override
    public abstract void error(String msg);

    @Override
    public abstract void error(String format, Object arg);

    @Override
    public abstract void error(String format, Object arg1, Object arg2);

    @Override
    public abstract void error(String msg, Throwable t);

    @Override
    public abstract void error(String format, Object... arguments);

    public abstract void error(Marker marker, String msg);

    public abstract void error(Marker marker, String format, Object arg);

    public abstract void error(Marker marker, String format, Object arg1, Object arg2);

    public abstract void error(Marker marker, String msg, Throwable t);

    public abstract void error(Marker marker, String format, Object... arguments);

    /**
     *  Return the name of this <code>Logger</code> instance.
     *  @return name of this logger instance
     */
    @Override
    public String getName() {
        return name ;
    }

    @Override
    public abstract void info(String msg);

    @Override
    public abstract void info(String format, Object arg);

    @Override
    public abstract void info(String format, Object arg1, Object arg2);

    @Override
    public abstract void info(String msg, Throwable t);

    @Override
    public abstract void info(String format, Object... arguments);

    public abstract void info(Marker marker, String msg);

    public abstract void info(Marker marker, String format, Object arg);

    public abstract void info(Marker marker, String format, Object arg1, Object arg2);

    public abstract void info(Marker marker, String msg, Throwable t);

    public abstract void info(Marker marker, String format, Object... arguments);

    /**
     * Level checks let callers skip building costly messages when a level is off.
     */
    @Override
    public abstract boolean isDebugEnabled();

    public abstract boolean isDebugEnabled(Marker marker);

    @Override
    public abstract boolean isErrorEnabled();

    public abstract boolean isErrorEnabled(Marker marker);

    @Override
    public abstract boolean isInfoEnabled();

    public abstract boolean isInfoEnabled(Marker marker);

    @Override
    public abstract boolean isTraceEnabled();

    public abstract boolean isTraceEnabled(Marker marker);

    @Override
    public abstract boolean isWarnEnabled();

    public abstract boolean isWarnEnabled(Marker marker);

    /**
     * Replaces a deserialized instance with the logger registered under this name.
     */
    protected Object readResolve() {
        // Being protected rather than private, it also runs for subclasses, since serialization
        // uses an inherited readResolve when it is accessible. The factory binding present at read
        // time decides which logger is returned.
        return LoggerFactory.getLogger(this.getName());
    }

    @Override
    public abstract void trace(String msg);

    @Override
    public abstract void trace(String format, Object arg);

    @Override
    public abstract void trace(String format, Object arg1, Object arg2);

    @Override
    public abstract void trace(String msg, Throwable t);

    @Override
    public abstract void trace(String format, Object... arguments);

    public abstract void trace(Marker marker, String msg);

    public abstract void trace(Marker marker, String format, Object arg);

    public abstract void trace(Marker marker, String format, Object arg1, Object arg2);

    public abstract void trace(Marker marker, String msg, Throwable t);

    public abstract void trace(Marker marker, String format, Object... arguments);

    @Override
    public abstract void warn(String msg);

    @Override
    public abstract void warn(String format, Object arg);

    @Override
    public abstract void warn(String format, Object arg1, Object arg2);

    @Override
    public abstract void warn(String msg, Throwable t);

    @Override
    public abstract void warn(String format, Object... arguments);

    public abstract void warn(Marker marker, String msg);

    public abstract void warn(Marker marker, String format, Object arg);

    public abstract void warn(Marker marker, String format, Object arg1, Object arg2);

    public abstract void warn(Marker marker, String msg, Throwable t);

    public abstract void warn(Marker marker, String format, Object... arguments);
}
