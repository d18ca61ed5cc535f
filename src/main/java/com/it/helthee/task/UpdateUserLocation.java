/*
 * Sends a location update through UserDAO.updateLocation off the main thread, passing the first
 * four string parameters in order; the returned UserDTO is not used once the task ends.
 */
package com.it.helthee.task;

import android.os.AsyncTask;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;

public class UpdateUserLocation extends AsyncTask<String, Void, UserDTO > {

    @Override
    protected UserDTO doInBackground(String... params) {
        UserDAO dao = new UserDAO();
        return dao.updateLocation(params[0], params[1], params[2], params[3]);
    }

    @Override
    protected void onPostExecute(UserDTO result) {
        super.onPostExecute(result);
        cancel(true);
    }
}
