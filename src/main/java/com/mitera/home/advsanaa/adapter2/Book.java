/*
 * Plain data holder for a book record with nine text fields. Every field except room has a getter
 * and a setter.
 */
package com.mitera.home.advsanaa.adapter2;

public class Book {

    private String id;
    private String name;
    private String description;
    private String author;
    /**
     * price is kept as a String, so no numeric parsing or formatting happens here.
     */
    private String price;
    private String type;
    /**
     * file is a plain String with no check that it names an existing file or Uri.
     */
    private String file;
    private String status;
    private String room;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * room has a getter but no setter in this class, so it returns null unless assigned some other
     * way.
     */
    public String getRoom() {
        return room;
    }
}
