package com.mobile.maze.downloads;

/**
 * Ends the current download or block attempt. The thread that throws it has already put the final
 * status in its download state.
 */
class StopRequestException extends Exception {
}
