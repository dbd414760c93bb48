/*
 * Checks NewsHistoryRepository's offline store on a freshly reset database. Items saved as beans
 * come back in pages by type, newest creation time first, with stuck items kept apart. The
 * latest-item queries and clearAll are checked on both a full and an empty table.
 */
package com.solrera.oilcivil.dao;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.solrera.oilcivil.model.news.NewBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NewsHistoryRepositoryTest {

    private NewsHistoryRepository repository;

    @Before
    public void setUp() throws Exception {
        OilHistoryRepositoryTest.resetDatabase();
        repository = new NewsHistoryRepository(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a list item whose title is derived from its id. The content is a fixed encoded string
     * that must come back byte for byte.
     */
    private static NewBean.ObjBean.ListBean bean(String id, int type, int stick, long createTime) {
        NewBean.ObjBean.ListBean bean = new NewBean.ObjBean.ListBean();
        bean.setId(id);
        bean.setTypeId(type);
        bean.setStick(stick);
        bean.setCreateTime(createTime);
        bean.setTitle("title " + id);
        bean.setContent("aHR0cDovL25ld3MuZXhhbXBsZS8=");
        return bean;
    }

    private static List<String> ids(List<NewBean.ObjBean.ListBean> beans) {
        List<String> ids = new ArrayList<>();
        for (NewBean.ObjBean.ListBean bean : beans) {
            ids.add(bean.getId());
        }
        return ids;
    }

    @Test
    public void newsIsKeptForOfflineReading() {
        repository.saveBeans(Arrays.asList(bean("a", 1, 0, 100), bean("b", 1, 0, 300),
                bean("c", 1, 0, 200), bean("d", 2, 0, 400), bean("s", 1, 1, 500)));
        // Saving an item again replaces it.
        repository.saveBeans(Arrays.asList(bean("c", 1, 0, 250)));

        // Type 1 holds a, b, c and the stuck s. Pages of two, ordered by creation time, give b
        // (300), then c (250 after the resave), then a (100). s never appears here, though it is
        // newest at 500. c shows up only once, so saving under the same id replaced it.
        assertEquals(Arrays.asList("b", "c"), ids(repository.queryBeansByTypePage(1, 1, 2)));
        assertEquals(Arrays.asList("a"), ids(repository.queryBeansByTypePage(1, 2, 2)));
        assertEquals(Arrays.asList("d"), ids(repository.queryBeansByTypePage(2, 1, 2)));
        assertEquals(Arrays.asList("s"), ids(repository.queryStickyBeans(10)));
        NewBean.ObjBean.ListBean back = repository.queryBeansByTypePage(1, 1, 1).get(0);
        assertEquals("title b", back.getTitle());
        assertEquals("aHR0cDovL25ld3MuZXhhbXBsZS8=", back.getContent());
        // The latest time and id are taken over all items, stuck ones included.
        assertEquals(500, repository.getLatestCreateTime());
        assertEquals("s", repository.getLatestNewsId());

        repository.clearAll();
        // An empty table reports 0 as the latest creation time.
        assertEquals(0, repository.getLatestCreateTime());
        assertEquals(0, repository.queryBeansByTypePage(1, 1, 10).size());
    }
}
