/*
 * Holds a user's email and name as two package-private fields.
 */
package net.dalrolia.dbt2odds;

public class Users {
    String mEmail, mName;
}
