/*
 * Holds the parties and source document for a transfer. Instances are built in one of two shapes:
 * owner and supplier, or department, job and employee. Each constructor leaves the other shape's
 * fields null until a setter fills them.
 */
package com.bririzo.merp.ui.warehouse.model;

import java.io.Serializable;

/**
 * Java serialization of an instance succeeds only if every non-null Customer it holds is itself
 * serializable.
 */
public class TransferDetailsSolnet implements Serializable {

    private Customer owner;
    private Customer supplier;
    private Customer department;
    private Customer job;
    private Customer employee;
    private String srcDoc;

    /**
     * Leaves department, job and employee null.
     */
    public TransferDetailsSolnet(Customer owner, Customer supplier, String srcDoc) {
        this.owner = owner;
        this.supplier = supplier;
        this.srcDoc = srcDoc;
    }

    /**
     * Leaves owner and supplier null.
     */
    public TransferDetailsSolnet(Customer department, Customer job, Customer employee, String srcDoc) {
        this.department = department;
        this.job = job;
        this.employee = employee;
        this.srcDoc = srcDoc;
    }

    public Customer getOwner() {
        return owner;
    }

    public void setOwner(Customer owner) {
        this.owner = owner;
    }

    public Customer getSupplier() {
        return supplier;
    }

    public void setSupplier(Customer supplier) {
        this.supplier = supplier;
    }

    public Customer getDepartment() {
        return department;
    }

    public void setDepartment(Customer department) {
        this.department = department;
    }

    public Customer getJob() {
        return job;
    }

    public void setJob(Customer job) {
        this.job = job;
    }

    public Customer getEmployee() {
        return employee;
    }

    public void setEmployee(Customer employee) {
        this.employee = employee;
    }

    public String getSrcDoc() {
        return srcDoc;
    }

    public void setSrcDoc(String srcDoc) {
        this.srcDoc = srcDoc;
    }
}
