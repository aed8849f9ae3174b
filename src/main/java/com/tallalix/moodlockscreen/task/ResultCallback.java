/*
 * The tasks' onPostExecute calls this with a success flag and the result data.
 */
package com.tallalix.moodlockscreen.task;

public interface ResultCallback<ResultType> {
    public void onResult(boolean succeed, ResultType data);
}
