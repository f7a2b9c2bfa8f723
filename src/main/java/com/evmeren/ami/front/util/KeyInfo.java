/*
 * Hands out consecutive long keys for one sequence from a block reserved in memory. A new block is
 * reserved by moving the sequence record's current value forward by its cache size and writing the
 * record back to the Coherence cache named after BSequenceInfo. The constructor reserves the first
 * block, so getNextSequence can be called at once.
 */
package com.evmeren.ami.front.util;

import com.evmeren.ami.database.map.basicdata.BSequenceInfo;
import com.tangosol.net.CacheFactory;

import java.io.Serializable;

public class KeyInfo implements Serializable
{
    private static final long serialVersionUID = -8147394268115238620L;
    private Long maxKey;// 当前集群最大key
    private Long minKey;
    private Long nextKey;// 预分配key
    private BSequenceInfo seq_info;

    public KeyInfo(BSequenceInfo seq_info) throws Exception
    {
        this.seq_info = seq_info;
        retrieveFromCache();
    }

    public BSequenceInfo getSeq_info()
    {
        return seq_info;
    }

    public void setSeq_info(BSequenceInfo seq_info)
    {
        this.seq_info = seq_info;
    }

    public Long getNextKey()
    {
        return nextKey;
    }

    public void setNextKey(Long nextKey)
    {
        this.nextKey = nextKey;
    }

    public void setMaxKey(Long maxKey)
    {
        this.maxKey = maxKey;
    }

    public void setMinKey(Long minKey)
    {
        this.minKey = minKey;
    }

    public Long getMaxKey()
    {
        return maxKey;
    }

    public Long getMinKey()
    {
        return minKey;
    }

    public synchronized Long getNextSequence() throws Exception
    {
        // A new block is reserved only when this one is used up: with block 101..150, the 51st
        // call sees nextKey 151 > 150 and refills.
        if (nextKey > maxKey)
        {
            retrieveFromCache();
        }
        Long nextKey = this.nextKey;
        this.nextKey = nextKey + 1L;
        return nextKey;
    }

    private synchronized void retrieveFromCache() throws Exception
    {
        Long value = seq_info.getCurrentVal();
        if (value != null)
        {
            // Example: current value 100 and cache size 50 give maxKey 150 and minKey 101, so keys
            // 101..150 are served and 150 is stored as the new current value.
            maxKey = value + seq_info.getCacheSize();
            minKey = maxKey - seq_info.getCacheSize() + 1L;
            nextKey = minKey;
            seq_info.setCurrentVal(maxKey);
            // When cycling and the block reaches maxVal, the block ends at maxVal and the stored
            // current value goes back to the initial value, so the next block starts just above it.
            if (seq_info.getIsCycle() && maxKey >= seq_info.getMaxVal())
            {
                maxKey = seq_info.getMaxVal();
                seq_info.setCurrentVal(seq_info.getInitailVal());
            }
            CacheFactory.getCache(BSequenceInfo.class.getName()).put(seq_info.getSequenceName(), seq_info);
            return;
        }
        // 初始化Sequence表缓存
        System.out.println("\u05b4\ufffd\ufffdSequence\ufffd\ufffd\u077f\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        // With no current value, the first block starts just above the initial value: initial
        // 1000000 and size 50 give 1000001..1000050.
        maxKey = seq_info.getInitailVal() + seq_info.getCacheSize();
        minKey = maxKey - seq_info.getCacheSize() + 1L;
        nextKey = minKey;
        seq_info.setCurrentVal(maxKey);
        CacheFactory.getCache(BSequenceInfo.class.getName()).put(seq_info.getSequenceName(), seq_info);
    }
}
