package fr.quavivia.kairos.data.update

/**
 * State of an update operation (default [IDLE]).
 *
 * - [CHECKING]: a check is in progress
 * - [UP_TO_DATE]: nothing to do
 * - [UNREACHABLE]: the check could not be completed
 * - [FOUND]: a later version is available
 * - [DOWNLOADING]: downloading the selected package
 * - [READY]: package ready to be installed
 * - [ERROR]: an error occurred
 */
enum class UpdateState { IDLE, CHECKING, UP_TO_DATE, UNREACHABLE, FOUND, DOWNLOADING, READY, ERROR }
