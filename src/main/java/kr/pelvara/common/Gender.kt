/*
 * Three values: MALE, FEMALE, and UNKNOWN for neither of the two.
 */
package kr.pelvara.common

enum class Gender {
    MALE,
    FEMALE,
    UNKNOWN
}
