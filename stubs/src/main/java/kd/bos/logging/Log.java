// Stand-in for the platform's logger: the call shapes the module uses, with {} placeholders.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void info(String format, Object... args);

    void warn(String message);

    void error(String message);

    void error(Throwable throwable);

    void error(String message, Throwable throwable);

    void error(String format, Object... args);

    void error(String format, Object arg, Throwable throwable);
}
