// Stand-in for the extra keys of the com.macao.directorypicker library, which no registry serves.
package com.macao.directorypicker;

public enum directoryPickerConfig {
    CREATE_NEW_DIRECTORY_WITH_THIS_NAME, ALLOW_READ_EXTERNAL_STORAGE, ACTIVITY_CODE_REQUEST, GET_DIRECTORY_FROM_RESULTS
}
