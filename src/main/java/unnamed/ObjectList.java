package unnamed;

/**
 * A growable list of key/value pairs; each column holds ints (type 3) or objects (type 5).
 * A list with int keys keeps its objects in the value column, a list with object keys
 * keeps them in the key column; either way items() is the object column.
 */
public final class ObjectList
{
  public byte keyType;
  public byte valueType;
  public int size = 0;
  public int count = 0;
  public int capacity;
  public Object keyStore;
  public Object valueStore;

  public ObjectList(byte keyType, byte valueType, int capacity)
  {
    this.keyType = keyType;
    this.valueType = valueType;
    this.capacity = capacity;
    keyStore = keyType == 3 ? (Object) new int[capacity] : new Object[capacity];
    valueStore = valueType == 3 ? (Object) new int[capacity] : new Object[capacity];
  }

  public final Object[] keys() { return (Object[]) keyStore; }
  public final int[] intKeys() { return (int[]) keyStore; }
  public final Object[] values() { return (Object[]) valueStore; }
  public final int[] intValues() { return (int[]) valueStore; }

  public final Object[] items() { return keyType == 5 ? keys() : values(); }

  private void setSize(int newSize)
  {
    size = count = newSize;
  }

  private static Object resize(Object store, int length)
  {
    Object copy = store instanceof int[] ? (Object) new int[length] : new Object[length];
    System.arraycopy(store, 0, copy, 0, Math.min(length, store instanceof int[] ? ((int[]) store).length : ((Object[]) store).length));
    return copy;
  }

  // Appends a slot and returns its index.
  private int append()
  {
    if (size == capacity) {
      capacity = capacity * 2 + 1;
      keyStore = resize(keyStore, capacity);
      valueStore = resize(valueStore, capacity);
    }
    setSize(size + 1);
    return size - 1;
  }

  private int keyIndex(Object key)
  {
    for (int i = 0; i < size; i++) {
      if (keyType == 3 ? intKeys()[i] == ((Integer) key).intValue() : keys()[i].equals(key)) {
        return i;
      }
    }
    return -1;
  }

  private int slotFor(Object key)
  {
    int index = keyIndex(key);
    if (index < 0) {
      index = append();
      if (keyType == 3) {
        intKeys()[index] = ((Integer) key).intValue();
      } else {
        keys()[index] = key;
      }
    }
    return index;
  }

  // Adds an object: the key of an object-keyed list, else the value under the next index.
  public final void add(Object item)
  {
    int index = append();
    if (keyType == 5) {
      keys()[index] = item;
    } else {
      intKeys()[index] = index;
      values()[index] = item;
    }
  }

  public final void put(Object key, Object value)
  {
    int index = slotFor(key);
    values()[index] = value;
  }

  public final void put(int key, Object value) { put(new Integer(key), value); }
  public final void put(Object key, int value)
  {
    int index = slotFor(key);
    intValues()[index] = value;
  }

  public final void add(Object key, int value) { put(key, value); }

  public final Object get(Object key)
  {
    int index = keyIndex(key);
    return index < 0 ? null : values()[index];
  }

  public final Object get(int key) { return get(new Integer(key)); }
  public final boolean containsKey(Object key) { return keyIndex(key) >= 0; }

  // Index of an object in the object column, or -1.
  public final int indexOf(Object item)
  {
    Object[] objects = items();
    for (int i = 0; i < size; i++) {
      if (objects[i] == item || objects[i] != null && objects[i].equals(item)) {
        return i;
      }
    }
    return -1;
  }

  public final boolean contains(Object item) { return indexOf(item) >= 0; }

  // Queues an int value behind the others (one per queued shot, PoisonTower).
  public final void accumulate(int value)
  {
    intValues()[append()] = value;
  }

  // Removes the slot and shifts the later ones down.
  public final void removeAt(int index)
  {
    System.arraycopy(keyStore, index + 1, keyStore, index, size - index - 1);
    System.arraycopy(valueStore, index + 1, valueStore, index, size - index - 1);
    setSize(size - 1);
    if (keyType == 5) {
      keys()[size] = null;
    }
    if (valueType == 5) {
      values()[size] = null;
    }
  }

  // Empties the list; the stored objects stay in place for reuse.
  public final void clear()
  {
    setSize(0);
  }

  // Shrinks the storage to the slots in use.
  public final void compact()
  {
    capacity = Math.max(size, 1);
    keyStore = resize(keyStore, capacity);
    valueStore = resize(valueStore, capacity);
  }

  // Sorts a range of ints in ascending order.
  public static void sort(int[] array, int low, int high)
  {
    for (int i = low + 1; i <= high; i++) {
      int value = array[i];
      int j = i - 1;
      for (; j >= low && array[j] > value; j--) {
        array[j + 1] = array[j];
      }
      array[j + 1] = value;
    }
  }
}
