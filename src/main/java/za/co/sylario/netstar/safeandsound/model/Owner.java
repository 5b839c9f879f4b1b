/*
 * Serializable Gson model of a person: id, name, surname, email, cell number and subscriber id.
 * Being Serializable lets it travel inside SharedVehicle and SharedVehicleAccess, whose fields
 * hold it.
 */
package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A person on either side of vehicle sharing. SubscriberId is the account number as text.
 */
public class Owner implements Serializable {

    /**
     * Id and SubscriberId have no setters, so they keep what Gson read. The name, surname, email
     * and cell number can be replaced through their setters.
     */
    @SerializedName("Id")
    private Long Id;

    @SerializedName("Name")
    private String Name;

    @SerializedName("Surname")
    private String Surname;

    @SerializedName("Email")
    private String Email;

    @SerializedName("CellNo")
    private String CellNo;

    @SerializedName("SubscriberId")
    private String SubscriberId;

    public Long getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getSurname() {
        return Surname;
    }

    public void setSurname(String surname) {
        Surname = surname;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getCellNo() {
        return CellNo;
    }

    public void setCellNo(String cellNo) {
        CellNo = cellNo;
    }

    public String getSubscriberId() {
        return SubscriberId;
    }
}
