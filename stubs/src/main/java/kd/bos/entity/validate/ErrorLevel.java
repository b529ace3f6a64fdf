// Stand-in for the platform's error level of an operation error.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error, Warning
}
