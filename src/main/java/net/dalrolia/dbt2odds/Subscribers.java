/*
 * Mutable record of one subscriber: name, email, start date and period in days, with a getter and
 * setter for each. The tests keep the date as yyyyMMdd text and store one paid month as a period
 * of 30.
 */
package net.dalrolia.dbt2odds;

public class Subscribers {
    private String user;
    private String email;
    private String dateSubscribed;
    private int subscriptionPeriod;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDateSubscribed() {
        return dateSubscribed;
    }

    public void setDateSubscribed(String dateSubscribed) {
        this.dateSubscribed = dateSubscribed;
    }

    public int getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(int subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }
}
