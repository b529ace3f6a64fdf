// Stand-in for the platform's log factory: loggers that write one line per call to stderr.
package kd.bos.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new StderrLog(type.getSimpleName());
    }

    private static class StderrLog implements Log {
        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        private void write(String level, String format, Object[] args, Throwable throwable) {
            StringBuilder text = new StringBuilder();
            int from = 0;
            int argIndex = 0;
            String pattern = String.valueOf(format);
            int at;
            while (args != null && argIndex < args.length && (at = pattern.indexOf("{}", from)) >= 0) {
                text.append(pattern, from, at).append(args[argIndex++]);
                from = at + 2;
            }
            text.append(pattern.substring(from));
            if (throwable == null && args != null && argIndex < args.length && args[args.length - 1] instanceof Throwable) {
                throwable = (Throwable) args[args.length - 1];
            }
            String time = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
            synchronized (System.err) {
                System.err.println(time + " " + level + " [" + Thread.currentThread().getName() + "] " + name + " - " + text);
                if (throwable != null) {
                    throwable.printStackTrace(System.err);
                }
            }
        }

        public void info(String message) {
            write("INFO", message, null, null);
        }

        public void info(String format, Object... args) {
            write("INFO", format, args, null);
        }

        public void warn(String message) {
            write("WARN", message, null, null);
        }

        public void error(String message) {
            write("ERROR", message, null, null);
        }

        public void error(Throwable throwable) {
            write("ERROR", String.valueOf(throwable), null, throwable);
        }

        public void error(String message, Throwable throwable) {
            write("ERROR", message, null, throwable);
        }

        public void error(String format, Object... args) {
            write("ERROR", format, args, null);
        }

        public void error(String format, Object arg, Throwable throwable) {
            write("ERROR", format, new Object[] {arg}, throwable);
        }
    }
}
