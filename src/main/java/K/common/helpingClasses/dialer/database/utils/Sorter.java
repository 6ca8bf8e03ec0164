package K.common.helpingClasses.dialer.database.utils;

import K.common.helpingClasses.dialer.database.dataType.Record;

/**
 * Sort items by displayed name
 */
public class Sorter {
	/**
	 * Bubble sort on lower-cased display name, with length+1 passes of adjacent swaps. The array
	 * is sorted in place and that same array is returned.
	 */
	public static Record[] sort(Record[] items){
		for(int v=0;v<items.length+1;v++){
			items=sortItems(items);
		}
		return items;
	}
	private static Record[] sortItems(Record[] items){
		char firstItem[];
		char secondItem[];
		Record tmp;
		for(int i=0;i<items.length-1;i++){
			firstItem=items[i].getmVisualizzato().toLowerCase().toCharArray();
			secondItem=items[i+1].getmVisualizzato().toLowerCase().toCharArray();
			// The common prefix is compared first. When one name is a prefix of the other, as with
			// "ann" and "anna", the shorter name is placed first.
			int c;
			for(c=0;(firstItem.length<secondItem.length)?c<firstItem.length:c<secondItem.length;c++){
				if(firstItem[c]>secondItem[c]){
					tmp=items[i];
					items[i]=items[i+1];
					items[i+1]=tmp;
					break;
				}else{
					if(firstItem[c]<secondItem[c]){
						break;
					}
				}
			}
			if(c==secondItem.length&&firstItem.length>secondItem.length){
				tmp=items[i];
				items[i]=items[i+1];
				items[i+1]=tmp;
			}
		}
		return items;
	}
}
