package com.lanrivik.hdao.activity

import com.google.gson.reflect.TypeToken
import com.lanrivik.hdao.model.PostDetailModel

//借助子类保留泛型参数，供 Gson 反序列化帖子列表
class PostListTypeToken : TypeToken<List<PostDetailModel>>()
