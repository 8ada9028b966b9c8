package com.bririzo.merp.model.domain;

import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper class to build domains compatible with Odoo API
 */
public class OEDomain {



  /**
   * Builder method to create a domain with OR operator. Transforms to:
   * [..., "|", [a], [b], ...]
   * @param a Left side
   * @param b Right side
   * @return Array representation of domain according to  Odoo API
   */
  public static Object[] or(Object[] a, Object[] b) {
    // Operands are kept nested, not spliced in, so the result is always the three items {"|", a,
    // b}.
    return custom("|", a, b);
  }



  /**
   * Builder method to create a domain with OR operator. Transforms to:
   * [..., "|", [a], [b], ...]
   * @param a Left side
   * @param b Right side
   * @return Array representation of domain according to  Odoo API
   */
  public static Object[] or(Object a, Object b) {
    // Chosen over the array overload when either argument's static type is not an array. It gives
    // the same three-item shape.
    return custom("|", a, b);
  }

  /**
   * Concatenates the items of two domains into one domain. Empty or null domains are skipped.
   * @param a Left side
   * @param b Right side
   * @return Array representation of domain according to  Odoo API
   */
  public static Object[] join(Object[] a, Object[] b) {
    // Builds a new array and leaves both inputs unmodified. Items are copied by reference, those
    // of a before those of b.
    final ArrayList<Object> result = new ArrayList<>();
    if(!ValueHelper.isEmpty(a)) Collections.addAll(result, a);
    if(!ValueHelper.isEmpty(b)) Collections.addAll(result, b);
    return result.toArray();
  }

  /**
   * Wraps all clauses in the list with "OR" operator.
   *    All items are wrapped iteratively recursively from left to right.
   * @param clauses List of conditions to join
   * @return Domain joined by OR operator or empty domain if the list is empty or null
   */
  public static Object[] or(Object[] clauses){
    // Null and empty both give an empty domain, which Odoo treats as matching every record.
    if(ValueHelper.isEmpty(clauses)){
      return new Object[]{};
    }

    final ArrayList<Object> container = new ArrayList<>();

    // Prefix notation: n clauses need n - 1 "|" operators. For {A, B, C} the result is {"|", A,
    // "|", B, C}, and a single clause comes back as {A}.
    recursiveOr(container, 0, clauses);

    return container.toArray();
  }

  /**
   * Wraps all clauses in the list with "OR" operator.
   *    All items are wrapped iteratively recursively from left to right.
   * @param clauses List of conditions to join
   * @return Domain joined by OR operator or empty domain if the list is empty or null
   */
  public static ArrayList<Object> orList(Object... clauses){
    if(ValueHelper.isEmpty(clauses)){
      return new ArrayList<>();
    }

    // Same items as or(Object[]), but returned as a fresh ArrayList the caller can append to.
    final ArrayList<Object> container = new ArrayList<>();

    recursiveOr(container, 0, clauses);

    return container;
  }

  /**
   * Emits "|" before every clause except the last, then recurses on the rest. Recursion depth
   * equals the clause count.
   */
  private static void recursiveOr(ArrayList<Object> arrayList, int nextIndex, Object[] domain) {
    if(nextIndex >= domain.length){ return; }

    // Only a clause with at least one more after it gets an operator in front.
    if(nextIndex + 1 < domain.length){
      arrayList.add("|");
      arrayList.add(domain[nextIndex]);
      recursiveOr(arrayList, nextIndex + 1, domain);
    } else {
      arrayList.add(domain[nextIndex]);
    }
  }

  /**
   * Wraps all clauses in the list with "OR" operator.
   *    All items are wrapped iteratively recursively from left to right.
   * @param clauses List of conditions to join
   * @return Domain joined by OR operator or empty domain if the list is empty or null
   */
  public static Object[] or(List clauses){
    // Covers a null list before toArray is called on it.
    if(ValueHelper.isEmpty(clauses)) {
      return new Object[]{};
    }

    return or(clauses.toArray());
  }

  /**
   * Builder method to create a domain with "!" operator. Transforms to:
   * [..., "!", [a], [b], ...]
   * @param a Left side
   * @param b Right side
   * @return Array representation of domain according to  Odoo API
   */
  public static Object[] not(Object a, Object b) {
    return custom("!", a, b);
  }

  /**
   * Builder method to create a domain. Transforms to:
   * [..., "&" , [a], [b], ...]
   * @param a Left side
   * @param b Right side
   * @return Array representation of domain according to  Odoo API
   */
  public static Object[] and(Object a, Object b) {
    return custom("&", a, b);
  }


  /**
   * Builder method to create a domain. Transforms to:
   * [..., [a, "=", b], ...]
   * @param a Left side
   * @param b Right side
   * @return Array representation of domain according to  Odoo API
   */
  public static Object[] eq(Object a, Object b) {
    return custom(a, "=", b);
  }

  /**
   * Builder method to create a domain. Transforms to:
   * [..., [a, "!=", b], ...]
   * @param a Left side
   * @param b Right side
   * @return Array representation of domain according to  Odoo API
   */
  public static Object[] neq(Object a, Object b) {
    return custom(a, "!=", b);
  }

  public static Object[] notIs(Object a, Object b) {
    return custom(a, "<>", b);
  }

  public static Object[] like(Object a, Object b) {
    return custom(a, "like", b);
  }

  public static Object[] eqLike(Object a, Object b) {
    return custom(a, "=like", b);
  }

  public static Object[] notLike(Object a, Object b) {
    return custom(a, "not like", b);
  }

  public static Object[] iLike(Object a, Object b) {
    return custom(a, "ilike", b);
  }

  public static Object[] notILike(Object a, Object b) {
    return custom(a, "not ilike", b);
  }

  public static Object[] gt(Object a, Object b) {
    return custom(a, ">", b);
  }

  public static Object[] gte(Object a, Object b){
    return custom(a, ">=", b);
  }

  public static Object[] lt(Object a, Object b){
    return custom(a, "<", b);
  }

  public static Object[] lte(Object a, Object b){
    return custom(a, "<=", b);
  }

  /**
   * Both in overloads pass the collection itself as the third item, so the value is either a List
   * or an array.
   */
  public static Object[] in(Object a, List b){
    return custom(a, "in", b);
  }

  public static Object[] in(Object a, Object[] b){
    return custom(a, "in", b);
  }

    public static Object[] notIn(Object a, Object b) {
      return custom(a, "not in", b);
    }

    /**
     * Logical operator for parent-child relation. Transforms to:
     * [..., [a, "child_of", b], ...]
     * @param a Left side
     * @param b Right side
     * @return Array representation of domain according to Odoo API
     */
    public static Object[] childOf(Object a, Object b) {
      return custom(a, "child_of", b);
    }


  /**
   * Creates Odoo Domain data structure from specified arguments
   *
   * @param args Array of items of Odoo Domain format
   * @return Odoo Domain
   */
  public static Object[] create(Object args) {
    // Wraps one item in a one-element domain. For an argument whose static type is an array, Java
    // picks the overload below instead.
    return new Object[] {args};
  }

  /**
   * Creates Odoo Domain data structure from specified items array
   *
   * @param arr Array of items of Odoo Domain format
   * @return Odoo Domain
   */
  public static Object[] create(Object[] arr) {
    // The array stays nested as a single item, giving {arr} rather than its elements spread out.
    return new Object[]{ arr };
  }

  /**
   * Creates a three-item array from the specified parts
   *
   * @param a1 Operator or part of the array of properties to query
   * @param a2 Operator or part of the array of properties to query
   * @param a3 Operators or part of the array of properties
   * @return Odoo Domain
   */
  public static Object[] custom (Object a1, Object a2, Object a3) {
    // Items keep the given order, so this builds both leaf terms {field, op, value} and operator
    // nodes {op, left, right}.
    return new Object[]{ a1, a2, a3 };
  }

}
