// Stand-in for Google's User Messaging Platform type (not served here): named by the UMP listener.
package com.google.android.ump;

public class FormError {
}
