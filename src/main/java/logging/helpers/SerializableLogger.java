/*
 * Package-private base that makes each logger extending it Serializable.
 */
package logging.helpers;

import logging.Logger;

import java.io.Serializable;

abstract class SerializableLogger implements Logger, Serializable {
    SerializableLogger() {
    }
}
