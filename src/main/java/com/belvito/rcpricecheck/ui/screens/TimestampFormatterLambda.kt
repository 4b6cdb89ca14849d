package com.belvito.rcpricecheck.ui.screens

class TimestampFormatterLambda(val use24HourFormat: Boolean) : (Any?) -> Any? {

    /**
     * Expects a Long epoch-millis value; any other type throws on the cast.
     */
    override fun invoke(timestamp: Any?): Any? {
        return formatTimestamp(timestamp as Long, use24HourFormat)
    }
}
