/*
 * Static helpers that build a message and throw an exception, for callers that need a one-call
 * throw. Most helpers start a StringBuilder with a prefix or message string and append the other
 * arguments in order. StringBuilder writes a null argument as "null". Every method returns
 * Nothing, so a call can end any expression, and @JvmStatic lets Java call them as static methods
 * on ThrowHelpers. No state is shared, so each call stands alone.
 */
package com.belvito.rcpricecheck

import androidx.startup.StartupException

import com.google.gson.JsonIOException

import java.security.GeneralSecurityException

class ThrowHelpers {
    companion object {
        @JvmStatic
        fun throwIllegalArgumentDetailed(prefix: String, first: Any?, second: Any?, third: Any?, charCode: Int): Nothing {
            // The message is the prefix, then first, second and third, then charCode as a char.
            // For example, "bad ", 1, "x", null, 46 gives "bad 1xnull.".
            throw IllegalArgumentException(StringBuilder(prefix).append(first).append(second).append(third).append(charCode.toChar()).toString())
        }

        @JvmStatic
        fun throwIllegalArgumentMessage(obj: Any?, prefix: String): Nothing {
            throw IllegalArgumentException(StringBuilder(prefix).append(obj).toString())
        }

        @JvmStatic
        fun throwIllegalArgumentAppended(value: Any?, prefix: String): Nothing {
            throw IllegalArgumentException(StringBuilder(prefix).append(value).toString())
        }

        @JvmStatic
        fun throwGeneralSecurityException(value: Any?, prefix: String): Nothing {
            // The exception thrown inside try is caught at once and passed to rethrow, which
            // throws the same instance, so callers still get the GeneralSecurityException.
            try {
                throw GeneralSecurityException(StringBuilder(prefix).append(value).toString())
            } catch (ex: Throwable) {
                throw rethrow(ex)
            }
        }

        @JvmStatic
        fun throwRuntimeException(obj: Any?, prefix: String): Nothing {
            throw RuntimeException(StringBuilder(prefix).append(obj).toString())
        }

        @JvmStatic
        fun throwIllegalArgumentException(obj: Any?, prefix: String): Nothing {
            throw IllegalArgumentException(StringBuilder(prefix).append(obj).toString())
        }

        @JvmStatic
        fun throwIllegalStateException(objValue: Any?, prefix: String): Nothing {
            throw IllegalStateException(StringBuilder(prefix).append(objValue).toString())
        }

        @JvmStatic
        fun throwJsonIOException(value: Any, prefix: String): Nothing {
            // Here value is non-null and toString is called on it explicitly.
            throw JsonIOException(StringBuilder(prefix).append(value.toString()).toString())
        }

        @JvmStatic
        fun throwIllegalStateStringified(value: Any?, prefix: String): Nothing {
            throw IllegalStateException(StringBuilder(prefix).append(value).toString())
        }

        @JvmStatic
        private fun rethrow(th: Throwable?): Nothing {
            // The given throwable is thrown as is, and a null one becomes a NullPointerException.
            throw th ?: NullPointerException()
        }

        @JvmStatic
        fun throwIllegalArgumentQuoted(value: Any?, prefix: String): Nothing {
            // Only the closing quote is added, so any opening quote has to end the prefix: "bad
            // name \"" and abc give "bad name \"abc\"".
            throw IllegalArgumentException(StringBuilder(prefix).append(value).append('\"').toString())
        }

        @JvmStatic
        fun throwIllegalStateMessage(value: Any?, prefix: String): Nothing {
            throw IllegalStateException(StringBuilder(prefix).append(value).toString())
        }

        @JvmStatic
        fun throwArrayIndexOutOfBounds(charCode: Int, index: Int): Nothing {
            // For example, 65 and 3 give "Failed writing A at index 3".
            throw ArrayIndexOutOfBoundsException("Failed writing ${charCode.toChar()} at index $index")
        }

        @JvmStatic
        fun throwStartupException(): Nothing {
            // Takes no arguments and always uses the same fixed message, as does
            // throwStartupFailure.
            throw StartupException("App startup failed")
        }

        @JvmStatic
        fun throwStartupFailure(): Nothing {
            throw StartupException("App startup failed")
        }

        @JvmStatic
        fun throwIndexOutOfBounds(first: Int, second: Int, separator: Any?, prefix: String): Nothing {
            // For example, "Range (", 2, ", ", 5 gives "Range (2, 5).".
            throw IndexOutOfBoundsException(StringBuilder(prefix).append(first).append(separator).append(second).append(").").toString())
        }

        @JvmStatic
        fun throwSecurityExceptionWithCause(message: String, objValue: Any?, cause: Throwable?): Nothing {
            // The cause is chained to the exception and may be null.
            throw SecurityException(StringBuilder(message).append(objValue).toString(), cause)
        }

        @JvmStatic
        fun throwRuntimeExceptionWithCause(message: String, objValue: Any?, cause: Throwable?): Nothing {
            throw RuntimeException(StringBuilder(message).append(objValue).toString(), cause)
        }

        @JvmStatic
        fun throwIllegalStateWithCode(status: Int, message: String): Nothing {
            // The status goes after the message, so "Status: " and 404 give "Status: 404".
            throw IllegalStateException(StringBuilder(message).append(status).toString())
        }

        @JvmStatic
        fun throwReservedKeyException(key: Any?): Nothing {
            // The key goes into the message through a template, so a null key reads "null is a
            // reserved key…".
            throw SecurityException("$key is a reserved key for the encryption keyset.")
        }

        @JvmStatic
        fun throwIllegalStateWithPrefix(value: Any?, prefix: String): Nothing {
            throw IllegalStateException(StringBuilder(prefix).append(value).toString())
        }

        @JvmStatic
        fun throwGeneralSecurityError(message: String): Nothing {
            throw GeneralSecurityException(message)
        }

        @JvmStatic
        fun throwIllegalStateWithTwoValues(prefix: String, first: Any?, second: Any?): Nothing {
            // The two values are appended with no separator between them.
            throw IllegalStateException(StringBuilder(prefix).append(first).append(second).toString())
        }

        @JvmStatic
        fun throwUnsupportedOperation(): Nothing {
            // Thrown with no message.
            throw UnsupportedOperationException()
        }

        @JvmStatic
        fun throwRuntimeExceptionWrapping(prefix: String, value: Any?, cause: Throwable?): Nothing {
            throw RuntimeException(StringBuilder(prefix).append(value).toString(), cause)
        }

        @JvmStatic
        fun throwRuntimeExceptionFromCause(message: String, originalException: Throwable?): Nothing {
            throw RuntimeException(message, originalException)
        }

        @JvmStatic
        fun throwJsonIOExceptionWithCause(sb: StringBuilder, value: Any?, cause: Throwable?): Nothing {
            // The value is appended to the caller's StringBuilder, which is changed by the call,
            // and that text becomes the message.
            throw JsonIOException(sb.append(value).toString(), cause)
        }
    }
}
