/*
 * Each of three columns gets a plain and an ASC sort state, coded 0 to 5, with the ASC states on
 * the odd codes.
 */
package com.velvetro.metaexpensify.data.model.other

enum class ThreeColumnSortValue(val value: Int) {
    FIRST_COLUMN(0),
    FIRST_COLUMN_ASC(1),
    SECOND_COLUMN(2),
    SECOND_COLUMN_ASC(3),
    THIRD_COLUMN(4),
    THIRD_COLUMN_ASC(5)
}
