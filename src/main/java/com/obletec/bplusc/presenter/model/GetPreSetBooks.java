/*
 * Plain holder with public fields only, written and read directly by callers. Being Serializable,
 * it can be stored or passed with Java serialization.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * One preset book put on the bookshelf.
 */
public class GetPreSetBooks implements Serializable {

    public String contentId;

    public String contentName;

    public String authorName;

    public String bigLogo;

    public String description;

    public String title;
}
